package com.norranix.naipesnegros.extension

// Function forms of Int.px / Float.px for callers that convert a literal (LoungeEntryAdapter, TableFragment).
fun getPx(value: Int): Int = value.px

fun getPx(value: Float): Float = value.px
