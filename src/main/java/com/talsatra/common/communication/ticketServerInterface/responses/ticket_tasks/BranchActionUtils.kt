/*
 * Splits a list option's name on a fixed delimiter string into positional fields (display name,
 * next step id, next step index) and reads one field, giving null or MISSING_STEP_VALUE instead of
 * throwing when a field is absent or malformed.
 */
package com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks

import com.talsatra.common.model.ListOption

object BranchActionUtils {
    private const val BRANCH_DELIMINATOR = "'\u0001'"
    const val MISSING_STEP_VALUE = -1
    private const val POSITION_NAME = 0;
    private const val POSITION_STEP_ID = 1;
    private const val POSITION_STEP_INDEX = 2;

    fun getClearNameFromBranchValue(listOption: ListOption): String? {
        return getValueAtPosition(listOption, POSITION_NAME)
    }

    fun getNextStepIdFromBranchValue(listOption: ListOption): Int {
        return getIntValueAtPosition(listOption, POSITION_STEP_ID)
    }

    fun getNextStepIndexFromBranchValue(listOption: ListOption): Int {
        return getIntValueAtPosition(listOption, POSITION_STEP_INDEX)
    }

    private fun getIntValueAtPosition(listOption: ListOption,  position: Int): Int {
        try {
            // A missing field gives null and so MISSING_STEP_VALUE; a non-numeric field such as
            // "abc" makes toInt throw, which also maps to MISSING_STEP_VALUE.
            return getValueAtPosition(listOption, position)?.toInt() ?: MISSING_STEP_VALUE
        } catch (e: Exception) {
            return MISSING_STEP_VALUE
        }
    }

    private fun getValueAtPosition(listOption: ListOption,  position: Int): String? {
        try {
            // A name without the delimiter splits into one part, so position 0 returns the whole
            // name and positions 1 and 2 hit an out-of-range index that is caught and returned as
            // null.
            return getValuesAsList(listOption)[position]
        } catch (e: Exception) {
            return null
        }
    }

    private fun getValuesAsList(listOption: ListOption): List<String> {
        val name = listOption.name
        return name.split(BRANCH_DELIMINATOR)
    }
}
