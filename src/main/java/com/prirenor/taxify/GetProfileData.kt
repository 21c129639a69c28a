/*
 * Activity extensions that each forward to the matching getter on MainActivity.
 */
package com.prirenor.taxify

fun MainActivity.showTextName(){
    getTextName()
}

fun MainActivity.showTextLastName(){
    getTextLastName()
}

fun MainActivity.showTextPrice(){
    getTextPrice()
}
