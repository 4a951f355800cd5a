package com.ixnelin.moment.module.match

import com.ixnelin.moment.core.BaseAct

// Placeholder for issue 4's match screen (not on main yet), so that MatchBasketStatusFrag compiles; theirs replaces it.
class MatchActivity : BaseAct()
