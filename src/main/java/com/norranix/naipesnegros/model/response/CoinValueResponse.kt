/*
 * Carries a single integer coin count, with no ok flag or error list.
 */
package com.norranix.naipesnegros.model.response

data class CoinValueResponse(val coins: Int)
