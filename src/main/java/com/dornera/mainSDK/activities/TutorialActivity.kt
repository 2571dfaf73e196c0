package com.dornera.mainSDK.activities

import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import androidx.viewpager.widget.ViewPager
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.adapters.TutorialSwipeAdapter
import com.dornera.mainSDK.data.AppConfig2
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.models.tutorials.TutorialItem

/**
 * Swipe-through tutorial of three pages; the bottom button reads Skip until the last page, where
 * it reads Done, and either way it leaves the screen.
 */
class TutorialActivity : SMActivity() {

    private lateinit var adapter: TutorialSwipeAdapter
    private lateinit var dataArrayList: ArrayList<TutorialItem>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommendation)

        dataArrayList = ArrayList()
        // The adapter holds this same list, so items added later show up once notifyDataSetChanged
        // is called.
        adapter = TutorialSwipeAdapter(this, dataArrayList)

        val vp = findViewById<ViewPager>(AppResources.ViewIds.viewPager)
        vp.adapter = adapter

        val tabLayout = findViewById<TabLayout>(AppResources.ViewIds.tabLayout)
        tabLayout.setupWithViewPager(findViewById(AppResources.ViewIds.viewPager), true)

        val view = findViewById<ViewPager>(AppResources.ViewIds.viewPager)
        if (view != null) {
            view.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageSelected(pos: Int) {
                    // Index 2 is the last of the three pages added in generateArrayList; adding or
                    // removing a page means changing this number too.
                    if (pos == 2) {
                        findViewById<Button>(AppResources.ViewIds.btn_skip_done).text = getString(R.string.general_done)
                    } else {
                        findViewById<Button>(AppResources.ViewIds.btn_skip_done).text = getString(R.string.general_skip)
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }


            })
        }

        // Skip and Done share one button, so both close the tutorial the same way.
        findViewById<Button>(AppResources.ViewIds.btn_skip_done).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                goBack()
            }
        })

        // Runs after the adapter is attached, so it must notify the adapter itself rather than
        // rely on the first layout pass.
        generateArrayList()
        customizeView()
    }

    /**
     * customizeView
     * Helper function to style the view
     */
    private fun customizeView() {
        findViewById<Button>(AppResources.ViewIds.btn_skip_done)?.let {
            ViewStyler.styleView(it)
        }

        findViewById<RelativeLayout>(AppResources.ViewIds.tutorial_container)?.let {
            ViewStyler.styleView(it)
        }
    }

    /**
     * Helper method to generate the arraylist
     */
    private fun generateArrayList() {
        val msg1 = getString(R.string.recommendation_message_first)
        val msg2 = getString(R.string.recommendation_message_second)
        val msg3 = getString(R.string.recommendation_message_third_top)


        val img1 = AppConfig2.firstTutorialImage
        val img2 = AppConfig2.secondTutorialImage
        val img3 = AppConfig2.thirdTutorialImage

        // Item order here is page order, which the pos == 2 check depends on.
        dataArrayList.add(TutorialItem(img1.toString(), msg1.toString()))
        dataArrayList.add(TutorialItem(img2.toString(), msg2.toString()))
        dataArrayList.add(TutorialItem(img3.toString(), msg3.toString()))

        adapter.notifyDataSetChanged()
    }
}
