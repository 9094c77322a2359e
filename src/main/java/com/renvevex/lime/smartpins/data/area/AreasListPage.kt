/*
 * Holds one page of areas plus the cursor for requesting the next.
 */
package com.renvevex.lime.smartpins.data.area

import com.renvevex.lime.smartpins.Area

data class AreasListPage(val items: List<Area>, val after: String?)
