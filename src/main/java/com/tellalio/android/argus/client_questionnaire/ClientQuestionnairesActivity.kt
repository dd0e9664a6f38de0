/*
 * Runs a paged glucose questionnaire: onCreate gets the questionnaire from the view model, feeds
 * it to the pager adapter and draws a row of progress dots that is redrawn on every page change.
 * The Next button records the current page on lastPageIndexStack and hands the current fragment to
 * the view model. The view model then drives everything else through observed LiveData: page
 * changes, going back, finishing, toasts and the closing dialog that opens the chat. The back
 * observer only returns correctly if each forward move was recorded by a Next click. A layout
 * listener hides both buttons while the soft keyboard covers much of the screen.
 */
package com.tellalio.android.argus.client_questionnaire

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.chat.ChatActivity
import com.tellalio.android.argus.client_questionnaire.adapter.CustomFragmentPagerAdapter
import com.tellalio.android.argus.databinding.ActivityClientquestionnairesBinding
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.instantheartrate.utils.Utils
import kotlinx.android.synthetic.main.activity_clientquestionnaires.*
import java.util.Stack

class ClientQuestionnairesActivity : DisposableActivity() {

    /**
     * Filled from the intent in initParameters and passed to the view model factory, so it must be
     * read before setUpViewModel runs.
     */
    private var startCoachChat = false

    private lateinit var binding: ActivityClientquestionnairesBinding

    lateinit var viewModel: ClientQuestionnaireViewModel

    /**
     * Holds one page index per Next click, pushed even when the click does not advance the pager;
     * the goBackNavigation observer pops from it.
     */
    private val lastPageIndexStack = Stack<Int>()

    private lateinit var dialogUtils: DialogUtils

    companion object {
        private const val START_COACH_CHAT_KEY = "START_COACH_CHAT_KEY"

        /**
         * Starts from the application context rather than an activity, which is why
         * FLAG_ACTIVITY_NEW_TASK is set.
         */
        fun start(startCoachChat: Boolean = false) {
            val context = AppContextProvider.getContext()

            val intent = Intent(context, ClientQuestionnairesActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(START_COACH_CHAT_KEY, startCoachChat)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The order matters: the factory needs startCoachChat, and setUpViewModel assigns
        // binding.viewModel, so the binding must exist first.
        initParameters()
        this.binding =
            DataBindingUtil.setContentView(this, R.layout.activity_clientquestionnaires) as ActivityClientquestionnairesBinding

        setUpViewModel()
        dialogUtils = DialogUtils(this)
        // The questionnaire's data size sets how many dots are drawn.
        val glucoseQuestionnaire = viewModel.fetchGlucoseQuestionnaire()

        viewpager.adapter = CustomFragmentPagerAdapter(
            supportFragmentManager,
            glucoseQuestionnaire
        )
        // While a fake drag is active the pager consumes touch events, so pages change through
        // code rather than by swiping.
        viewpager.beginFakeDrag()
        doDots(glucoseQuestionnaire.data.size, 0)
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                doDots(glucoseQuestionnaire.data.size, position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }
        })

        addGlobalLayout()

        setUpNextButtonClickListener()
    }

    private fun initParameters() {
        // The double bang throws if the activity is launched without extras; start() always puts
        // the flag.
        val extras = intent.extras!!

        //Flag for either to show coach chat or not
        startCoachChat = extras.getBoolean(START_COACH_CHAT_KEY)

    }

    private fun setUpViewModel() {
        val factory = ClientQuestionnaireViewModel.Factory(
            application = application,
            startCoachChat = startCoachChat
        )

        viewModel =
            ViewModelProviders.of(this, factory).get(ClientQuestionnaireViewModel::class.java)

        binding.viewModel = viewModel

        viewModel.goBackNavigation.observe(this, Observer {
            // On the first page, going back closes the activity instead of using the stack.
            if (viewpager.currentItem == 0) {
                finish()
            } else {
                // Skips entries for the current page left by Next clicks that did not advance, then
                // returns to the page recorded by the latest Next click and drops that entry, so
                // the stack needs one push for each forward move.
                while (lastPageIndexStack.size > 1 && lastPageIndexStack.peek() == viewpager.currentItem) {
                    lastPageIndexStack.pop()
                }
                // Example: moving 0 to 1 to 2 leaves [0, 1]; back on page 2 goes to 1 and leaves
                // [0]. If a Next on page 2 had failed, the stack is [0, 1, 2], and the 2 is popped
                // first.
                viewpager.currentItem = lastPageIndexStack.lastElement()
                lastPageIndexStack.pop()
            }
        })

        viewModel.finishNavigation.observe(this, Observer {
            finish()
        })

        viewModel.error.observe(this, Observer {
            showToast(it)
        })

        viewModel.info.observe(this, Observer {
            showToast(it)
        })

        viewModel.pagerIndex.observe(this, Observer {
            viewpager.currentItem = it
        })

        viewModel.fillTheValueMessage.observe(this, Observer {
            if (it) {
                // Asks the adapter for the fragment of the current page; the toast shows only when
                // that page is a QuestionnairePicker.
                val picker = viewpager.adapter!!.instantiateItem(viewpager, viewpager.currentItem)

                if (picker is QuestionnairePicker) {
                    showToast(getString(R.string.please_fill_the_value))
                }
            }
        })

        viewModel.showChatActivityStartingDialog.observe(this, Observer {
            // When the dialog is confirmed, the chat opens and this activity finishes.
            dialogUtils.showAlertDialog(
                null, getString(R.string.thanks_for_questionnaire_completion),
                this@ClientQuestionnairesActivity
            ) {
                ChatActivity.start(this)
                finish()
            }
        })
    }

    private fun showToast(text: String) {
        Toast.makeText(
            this,
            text,
            Toast.LENGTH_LONG
        )
            .show()
    }

    private fun addGlobalLayout() {
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            rootView.getWindowVisibleDisplayFrame(r)
            // The buttons change only when the keyboard check changes: hiding them first on every
            // pass changed the layout each time, which started another pass, without end.
            val screenHeight = rootView.rootView.height
            // Example: with a root height of 1920 and a visible frame of 1200, keypadHeight is
            // 720, above 640, so the buttons are hidden; with a frame of 1700 it is 220 and they
            // show.
            val keypadHeight = screenHeight - (r.bottom - r.top)
            if (keypadHeight > screenHeight / 3) {
                nextButton.visibility = View.GONE
                backButton.visibility = View.GONE
            } else {
                nextButton.visibility = View.VISIBLE
                backButton.visibility = View.VISIBLE
            }
        }
    }

    private fun setUpNextButtonClickListener() {
        nextButton.setOnClickListener {
            val fragment = viewpager.adapter!!.instantiateItem(viewpager, viewpager.currentItem)

            // The push happens before updateAnswers and whatever the fragment type, so the stack
            // records the page being left on every click.
            lastPageIndexStack.push(viewpager.currentItem)
            (fragment as? BaseQuestionnaireFragment)?.let {
                viewModel.updateAnswers(it)
            }
        }
    }


    private fun doDots(questionSize: Int, position: Int) {
        llDots.requestLayout()
        llDots.removeAllViews()
        val context = this

        // Integer division spreads the screen width evenly over the dots. For example, 1080 pixels
        // over 7 questions gives 154 per dot, and 2 pixels stay unused.
        val width = resources.displayMetrics.widthPixels / questionSize
        for (i in 0 until questionSize) {
            val view = View(context)

            val params = Utils.getParams(context, 0f, 0f, 0f, 0f)

            // Every dot up to and including the current page is dark blue. For example, position 2
            // colours dots 0, 1 and 2.
            if (i <= position) {
                view.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.dark_blue
                    )
                )
            } else {
                view.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.grey_color
                    )
                )
            }
            view.layoutParams = params
            // The height comes from the param_height dimension passed through Utils dp2px; the
            // width is the share computed above.
            view.layoutParams.height =
                Utils.getInstance(context)
                    .dp2px(resources.getDimension(R.dimen.param_height))
                    .toInt()
            view.layoutParams.width = width
            llDots.addView(view)
            llDots.requestLayout()
            llDots.invalidate()
        }
    }
}
