package app.battle.analyse

/** Room types that are matches: football, basketball and the e-sports 8 to 11. */
fun getMatchTypes(): List<String> = listOf("1", "2", "8", "9", "10", "11")
