package optionchain

import com.yx.quote.domainmodel.model.quote.data.OptionChainData

/** One strike of a chain with its call and put. */
class OptionChainItem(val call: OptionChainData, val put: OptionChainData, val strikePrice: Double)
