/*
 * Shows one contact group's members in a list and lets the user remove all of them, a selected
 * set, or a single swiped row, each only after a confirmation dialog. The group comes in as the
 * "group" argument, is restored into a ContactGroupViewModel, and reaches the ContactAdapter
 * through the view model's LiveData. The view model's select-all flag acts as selection mode. It
 * decides which menu is inflated, whether row taps toggle selection, and how the remove item is
 * titled. Entering or leaving the mode invalidates the options menu so it is rebuilt. Navigation
 * depends on the host: MainNavActivity uses navigation destinations, while GroupActivity uses
 * explicit intents and its own back handling.
 */
package com.dornera.mainSDK.ui.fragments.GroupDetails

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.lifecycle.ViewModelProviders
import app.contacts2.ContactActionListener
import app.contacts2.ContactAdapter
import app.contacts2.ContactGroupViewModel
import app.core.ThemeStyler
import app.ids.ViewIds
import ui.BaseFragment
import app.ui.navigateToDestination
import app.ui.navigateUp
import app.ui.setFragmentTitle
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.contacts.ContactsGroup
import com.dornera.mainSDK.ui.activities.GroupDetailsAddLeads.GroupDetailAddLeadsActivity
import com.dornera.mainSDK.ui.activities.Groups.GroupActivity
import com.dornera.mainSDK.ui.activities.MainNav.MainNavActivity

class GroupDetailFragment : BaseFragment(), ContactActionListener {

	companion object {
	}

	private lateinit var adapter : ContactAdapter
	private lateinit var groupDetailViewModel : ContactGroupViewModel

	/**
	 * Kept from onCreateOptionsMenu so updateRemoveTitle can retitle item 0; while null, the
	 * retitle is skipped.
	 */
	private var optionsMenu : Menu? = null

	enum class RemoveMode {
		REMOVE_ALL,
		REMOVE_SELECTED,
		REMOVE_POSITION
	}

	private fun onRemoveAllClicked() {
		if (groupDetailViewModel.getContactCount() > 0) {
			showRemoveConfirmDialog(RemoveMode.REMOVE_ALL)
		}
	}

	private fun onRemoveSelectedClicked() {
		if (groupDetailViewModel.getSelectedCount() > 0) {
			showRemoveConfirmDialog(RemoveMode.REMOVE_SELECTED)
		}
	}

	/**
	 * position matters only for REMOVE_POSITION; the other modes ignore the default 0. Cancel does
	 * nothing beyond closing the dialog.
	 */
	private fun showRemoveConfirmDialog(removeContactType : RemoveMode, position : Int = 0) {
		val builder = android.app.AlertDialog.Builder(activity, R.style.AlertDialogTheme)
		builder.setTitle(getString(R.string.general_remove))
		builder.setMessage(getString(R.string.groupdetails_removeleadsconfirm))

		// negative button text and action
		builder.setNegativeButton(getString(R.string.general_cancel)) { dialog, _ ->
		}

		// positive button text and action
		builder.setPositiveButton(getString(R.string.general_ok)) { dialog, _ ->
			when (removeContactType) {
				RemoveMode.REMOVE_ALL -> {
					groupDetailViewModel.deleteAllContacts()
					// Only removing all leaves selection mode; the other two removals keep the
					// user in it.
					exitSelectionMode()
				}
				RemoveMode.REMOVE_SELECTED -> {
					groupDetailViewModel.deleteSelectedContacts()
				}
				RemoveMode.REMOVE_POSITION -> {
					groupDetailViewModel.deleteContact(position)
				}
			}
		}
		builder.show()
	}

	private fun updateRemoveTitle() {
		// Outside selection mode the menu holds add and edit items, so nothing is retitled.
		if (groupDetailViewModel.getSelectAll()) {
			val selectedContactsCount = groupDetailViewModel.getSelectedCount()
			// With 0 selected the item reads as the remove-all string; with 3 selected it reads as
			// the remove string followed by "(3)".
			val title = if (selectedContactsCount == 0) {
				getString(R.string.general_removeall)
			}
			else {
				"${getString(R.string.general_remove)} ($selectedContactsCount)"
			}
			optionsMenu?.getItem(0)?.title = title
		}
	}

	private fun setContactsFromGroup(group: ContactsGroup) {
		adapter.setContacts(group.contacts)
	}

	private fun openAddLeads() {
		// The name handed to the callback is passed to the add-leads screen under the same "group"
		// key this fragment reads.
		groupDetailViewModel.exportGroupJson { groupName ->
			val bundle = Bundle().apply {
				putString("group", groupName)
			}
			activity?.let {
				if (it is MainNavActivity) {
					navigateToDestination(this, R.id.navigation_group_details_add_leads, bundle)
				}
				else if (it is GroupActivity) {
					val intent = Intent(it, GroupDetailAddLeadsActivity::class.java)
					intent.putExtras(bundle)
					startActivity(intent)
					// Called right after startActivity so the forward animations apply to this
					// transition.
					it.overridePendingTransition(R.anim.forward, R.anim.forward2)
				}
			}
		}
	}

	private fun onNavigateBack() {
		if (activity is MainNavActivity) {
			this.navigateUp();
		}
		else if (activity is GroupActivity) {
			(activity as GroupActivity).navigateBack()
		}
	}

	private fun exitSelectionMode() {
		groupDetailViewModel.setSelectAll(false)
		// Clears both the flag and the selected contacts, so a later enterSelectionMode starts
		// with nothing selected.
		groupDetailViewModel.deselectAll()
		adapter.setSelectable(false)
		activity?.invalidateOptionsMenu()
	}

	private fun toggleSelection(position : Int) {
		// Row taps are ignored unless selection mode is on.
		if (groupDetailViewModel.getSelectAll()) {
			groupDetailViewModel.toggleContactSelection(position)
		}
	}

	private fun enterSelectionMode() {
		groupDetailViewModel.setSelectAll(true)
		adapter.setSelectable(true)
		activity?.invalidateOptionsMenu()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
	}

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		super.onCreateOptionsMenu(menu, inflater)
		optionsMenu = menu
		// Selection mode shows the remove and cancel items; otherwise the add and edit items are
		// shown.
		if (groupDetailViewModel.getSelectAll()) {
			inflater.inflate(R.menu.removeall_cancel, menu)
		}
		else {
			inflater.inflate(R.menu.add_icon, menu)
			inflater.inflate(R.menu.edit, menu)
		}
	}

	override fun onCreateView(
			inflater: LayoutInflater, container: ViewGroup?,
			savedInstanceState: Bundle?
	): View {
		return inflater.inflate(R.layout.fragment_group_detail, container, false)
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	override fun onSwipeDelete(position : Int) {
		showRemoveConfirmDialog(RemoveMode.REMOVE_POSITION, position)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {

		when (item.itemId) {
			android.R.id.home -> {
				onNavigateBack()
			}
			R.id.removeall -> {
				// The same item removes everything when nothing is selected and only the selection
				// otherwise. Each path still needs a nonzero count before the dialog opens.
				if (groupDetailViewModel.getSelectedCount() == 0)
					onRemoveAllClicked()
				else
					onRemoveSelectedClicked()
			}
			R.id.add_icon -> {
				openAddLeads()
			}
			R.id.cancel -> {
				exitSelectionMode()
			}
			R.id.edit -> {
				enterSelectionMode()
			}
		}
		return super.onOptionsItemSelected(item)
	}

	override fun onPrepareOptionsMenu(menu: Menu) {
		super.onPrepareOptionsMenu(menu)
		ThemeStyler.instance.applyMenuTheme(activity, menu)
		updateRemoveTitle()
	}

	override fun onResume() {
		super.onResume()
		groupDetailViewModel.loadOnce()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// groupDetailViewModel and adapter are lateinit and assigned here, so the menu and list
		// callbacks that use them must not run before this.
		groupDetailViewModel = ViewModelProviders.of(this).get(ContactGroupViewModel::class.java)

		arguments?.let { bundle ->
			if (bundle.containsKey("group")) {
				groupDetailViewModel.restoreGroup(bundle.getParcelable("group"))
			}
		}

		// Read after restoreGroup so the title reflects the group from the arguments.
		setFragmentTitle(this, groupDetailViewModel.getGroupName())

		// Starts empty and is filled when the group LiveData emits.
		adapter = ContactAdapter(ArrayList(), this)
		this.view?.findViewById<ListView>(ViewIds.groupContactsList)?.adapter = adapter
		this.view?.findViewById<ListView>(ViewIds.groupContactsList)?.setOnItemClickListener { _, _, pos, _ ->
			toggleSelection(pos)
		}

		groupDetailViewModel.getGroup().observe(
				this,
				{ group ->
					if (group != null)
						setContactsFromGroup(group)
				}
		)

	}

}
