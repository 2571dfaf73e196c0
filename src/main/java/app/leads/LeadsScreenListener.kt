/*
 * Callbacks through which LeadsViewModel switches the screen between a login prompt and the leads
 * list.
 */
package app.leads

interface LeadsScreenListener {
    fun showLoginPrompt()
    fun showLeads()
}
