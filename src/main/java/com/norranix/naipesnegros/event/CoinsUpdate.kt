/*
 * Holds one read-only coin count; BuyCoinsConfirmFragment posts it on EventBus and BaseFragment
 * shows it.
 */
package com.norranix.naipesnegros.event

class CoinsUpdate(val coins: Int)
