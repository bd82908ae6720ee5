/*
 * All three fields are nullable with null defaults, so an instance can be built with no arguments.
 */
package com.norranix.naipesnegros.model.response

import com.norranix.naipesnegros.model.LoungeEntry

data class LoungeResponse(var token: String? = null,
                          var loungeEntries: ArrayList<LoungeEntry>? = null,
                          var topic: String? = null)
