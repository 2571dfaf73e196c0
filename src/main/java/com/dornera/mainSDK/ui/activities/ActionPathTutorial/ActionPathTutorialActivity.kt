/*
 * Builds three tutorial items from string resources and image names and hands them to a
 * TutorialPagerAdapter behind a ViewPager with tab indicators. The single bottom button changes
 * its label as pages change. The button always sets RESULT_OK before going back, so the caller
 * gets the same result whether the user skipped or finished.
 */
package com.dornera.mainSDK.ui.activities.ActionPathTutorial

import android.app.Activity
import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import androidx.viewpager.widget.ViewPager
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import com.jeunesseglobal.JMobile.R
import app.ids.ViewIds
import tutorial.TutorialPagerAdapter
import app.core.ThemeStyler
import ui.BaseActivity
import com.dornera.mainSDK.data.models.tutorials.TutorialItem

/**
 * Swipe-through tutorial of three pages; the bottom button reads Skip until the last page, where
 * it reads Done, and either way it leaves the screen.
 */
class ActionPathTutorialActivity : BaseActivity() {

    private lateinit var adapter: TutorialPagerAdapter
    private lateinit var dataArrayList: ArrayList<TutorialItem>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommendation)

        dataArrayList = ArrayList()
        // The adapter holds this same list, so items added later show up once notifyDataSetChanged
        // is called.
        adapter = TutorialPagerAdapter(this, dataArrayList)

        val vp = findViewById<ViewPager>(ViewIds.viewPager)
        vp.adapter = adapter

        val tabLayout = findViewById<TabLayout>(ViewIds.tabLayout)
        // Passing true makes the tabs follow adapter changes, so tabs appear for pages that are
        // added later.
        tabLayout.setupWithViewPager(findViewById(ViewIds.viewPager), true)

        val view = findViewById<ViewPager>(ViewIds.viewPager)
        // Without the pager no listener is added, and the button keeps the text from its layout.
        if (view != null) {
            view.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                // This runs only when the page changes, so the first page shows the button text
                // from the layout until the user swipes.
                override fun onPageSelected(pos: Int) {
                    // Index 2 is the last of the three pages added in generateArrayList; adding or
                    // removing a page means changing this number too.
                    if (pos == 2) {
                        findViewById<Button>(ViewIds.btn_skip_done).text = getString(R.string.general_done)
                    } else {
                        findViewById<Button>(ViewIds.btn_skip_done).text = getString(R.string.general_skip)
                    }
                }

                // The interface requires this method, but scroll states need no handling here.
                override fun onPageScrollStateChanged(state: Int) {

                }

                // The interface requires this method, but scroll offsets need no handling here.
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }


            })
        }

        // Skip and Done share one button, so both close the tutorial the same way.
        findViewById<Button>(ViewIds.btn_skip_done).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                setResult(Activity.RESULT_OK)
                goBack()
            }
        })

        // Runs after the adapter is attached, so it must notify the adapter itself rather than
        // rely on the first layout pass.
        generateArrayList()
        // Styling runs last and skips any view the layout lacks, because both lookups are
        // null-safe.
        customizeView()
    }

    /**
     * customizeView
     * Helper function to style the view
     */
    private fun customizeView() {
        findViewById<Button>(ViewIds.btn_skip_done)?.let {
            ThemeStyler.applyTutorialButton(it)
        }

        findViewById<RelativeLayout>(ViewIds.tutorial_container)?.let {
            ThemeStyler.applyTutorialBackground(it)
        }
    }

    /**
     * Helper method to generate the arraylist
     */
    private fun generateArrayList() {
        val msg1 = getString(R.string.recommendation_message_first)
        val msg2 = getString(R.string.recommendation_message_second)
        val msg3 = getString(R.string.recommendation_message_third_top)


        // Images are passed to TutorialItem as name strings, not as resource ids.
        val img1 = "image_tutorial_prospector1"
        val img2 = "image_tutorial_prospector2"
        val img3 = "image_tutorial_prospector3"

        // Item order here is page order, which the pos == 2 check depends on.
        dataArrayList.add(TutorialItem(img1.toString(), msg1.toString()))
        dataArrayList.add(TutorialItem(img2.toString(), msg2.toString()))
        dataArrayList.add(TutorialItem(img3.toString(), msg3.toString()))

        // The adapter was set before these items were added, so without this call it would keep
        // showing the list as it was when set.
        adapter.notifyDataSetChanged()
    }
}
