package com.fentalor.stock.module.trade.hold

/**
 * The asset page of the crypto account. The trade server sends the crypto cards with the same
 * summary, so it loads like the stock page; the condition and smart tabs stay off (see
 * MultiAssetFragment), and the switch button switches crypto accounts.
 */
class CryptoAssetFragment : MultiAssetFragment()
