/*
 * Takes a possibly null tournament at construction and inherits the ok flag and error list.
 */
package com.norranix.naipesnegros.model.response

import com.norranix.naipesnegros.model.Tournament

class TournamentResponse(val tournament: Tournament?) : RestResponse()
