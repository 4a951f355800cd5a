// In-memory data of the replacement backend: named tables (JSONArrays of JSONObjects) read once from the data file.
package com.ixnelin.moment.stub

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.parser.Feature
import java.io.File

class Db(file: File) {

    private val tables: JSONObject = JSON.parseObject(file.readText(), Feature.OrderedField)

    fun table(name: String): JSONArray = tables.getJSONArray(name) ?: JSONArray().also { tables[name] = it }

    fun where(table: String, predicate: (JSONObject) -> Boolean): List<JSONObject> =
        table(table).filterIsInstance<JSONObject>().filter(predicate)

    /** First row whose [key] equals [value], compared as text; null for a null [value]. */
    fun find(table: String, key: String, value: Any?): JSONObject? {
        val text = value?.toString() ?: return null
        return where(table) { it.getString(key) == text }.firstOrNull()
    }

    fun insert(table: String, row: JSONObject): JSONObject {
        table(table).add(row)
        return row
    }

    fun nextId(table: String, key: String): Int = (where(table) { true }.maxOfOrNull { it.getIntValue(key) } ?: 0) + 1
}
