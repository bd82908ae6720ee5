/*
 * Wraps a single read-only LoungeEntry and holds no other state.
 */
package com.norranix.naipesnegros.event

import com.norranix.naipesnegros.model.LoungeEntry

class InviteUpdate(
    val loungeEntry: LoungeEntry
)
