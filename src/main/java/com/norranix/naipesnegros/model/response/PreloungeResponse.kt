/*
 * An open class whose non-null coin count and prelounge must both be given at construction.
 */
package com.norranix.naipesnegros.model.response

import com.norranix.naipesnegros.model.Prelounge

open class PreloungeResponse(val coins: Int, val prelounge: Prelounge)
