package com.prirenor.taxify;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int DarkPalette = 2131034112;
        public static final int LightPalette = 2131034113;
        public static final int YellowBlack = 2131034114;
        public static final int black = 2131034148;
        public static final int ic_launcher_background = 2131034225;
        public static final int purple_200 = 2131034761;
        public static final int purple_500 = 2131034762;
        public static final int purple_700 = 2131034763;
        public static final int teal_200 = 2131034776;
        public static final int teal_700 = 2131034777;
        public static final int white = 2131034780;

        private color() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099729;
        public static final int activity_vertical_margin = 2131099730;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int baseline_edit_24 = 2131165306;
        public static final int baseline_format_bold_24 = 2131165307;
        public static final int baseline_library_books_24 = 2131165308;
        public static final int baseline_person_24 = 2131165309;
        public static final int baseline_phone_android_24 = 2131165310;
        public static final int bygodjango = 2131165319;
        public static final int godjango = 2131165344;
        public static final int ic_dashboard_black_24dp = 2131165357;
        public static final int ic_home_black_24dp = 2131165358;
        public static final int ic_launcher_background = 2131165360;
        public static final int ic_launcher_foreground = 2131165361;
        public static final int ic_notifications_black_24dp = 2131165369;
        public static final int round_attach_money_24 = 2131165448;
        public static final int round_directions_car_24 = 2131165449;
        public static final int round_my_location_24 = 2131165450;
        public static final int round_person_24 = 2131165451;
        public static final int round_photo_camera_24 = 2131165452;
        public static final int taxify_icon = 2131165453;

        private drawable() {
        }
    }

    public static final class id {
        public static final int btn_cancel = 2131230821;
        public static final int btn_save = 2131230822;
        public static final int byDjango = 2131230824;
        public static final int carImage = 2131230828;
        public static final int cloud = 2131230847;
        public static final int container = 2131230852;
        public static final int copyright = 2131230858;
        public static final int editBtn = 2131230900;
        public static final int editCar = 2131230901;
        public static final int editImage = 2131230902;
        public static final int editLastName = 2131230903;
        public static final int editName = 2131230904;
        public static final int editPrice = 2131230905;
        public static final int editText = 2131230906;
        public static final int nsContent = 2131231062;
        public static final int profile_image = 2131231092;
        public static final int progress_circular = 2131231093;
        public static final int swDisponibilidad = 2131231187;
        public static final int termsBtn = 2131231203;
        public static final int tvLastname = 2131231236;
        public static final int tvName = 2131231237;
        public static final int tvPhone = 2131231238;
        public static final int tvPrice = 2131231239;
        public static final int tvStatus = 2131231240;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131427356;
        public static final int activity_splash = 2131427357;
        public static final int alert_dialog_all = 2131427358;
        public static final int alert_dialog_with_edittext = 2131427359;

        private layout() {
        }
    }

    public static final class menu {
        public static final int menu_appbar = 2131558400;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623936;
        public static final int ic_launcher_foreground = 2131623937;
        public static final int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int ajustes = 2131755035;
        public static final int app_name = 2131755037;
        public static final int inicio = 2131755083;
        public static final int perfil = 2131755188;
        public static final int title_dashboard = 2131755207;
        public static final int title_home = 2131755208;
        public static final int title_notifications = 2131755209;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_Splash = 2131821189;
        public static final int Theme_Taxify = 2131821190;
        public static final int Theme_Taxify1 = 2131821191;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2131951616;
        public static final int data_extraction_rules = 2131951617;

        private xml() {
        }
    }
}
