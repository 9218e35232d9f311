/*
 * Builds the alarm settings screen: four reminder rows (drink, drug, sleep, temperature) and two
 * period-notification switches. When the view is created, each row's text view and switch go first
 * to AlarmLogic's check calls, and only then are listeners attached. Tapping a reminder row opens
 * a picker. Its submit applies a new setting, and its cancel re-runs the check for that row.
 * Unchecking a reminder switch closes that reminder and locks the switch, while the two period
 * switches write their state straight into the "Fover" preferences. The root view is inflated once
 * and reused whenever the fragment's view is created again.
 */
package com.velmedex.dayima.fragment

import android.content.Context
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView

import com.velmedex.dayima.R
import com.velmedex.dayima.logic.AlarmLogic
import com.velmedex.dayima.logic.applySleep
import com.velmedex.dayima.logic.applyTemp
import com.velmedex.dayima.logic.checkSleepState
import com.velmedex.dayima.logic.checkStartAndDelayNotify
import com.velmedex.dayima.logic.checkTempState
import com.velmedex.dayima.logic.closeDrink
import com.velmedex.dayima.view.PopupDialogV.weiget.AlarmIntervalPickerView
import com.velmedex.dayima.view.PopupDialogV.weiget.AlarmTimePickerDialog

import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

class AlarmFragment : BaseFragment() {
    /**
     * Set in onAttach and cleared in onDetach; every callback below dereferences it with !!, so
     * they work only while the fragment is attached.
     */
    private var mActivity: AppCompatActivity? = null
    /**
     * Cached so onCreateView inflates the layout once; it also gates the whole setup in
     * onViewCreated.
     */
    private var mRootView : View? = null

    /**
     * A new AlarmLogic bound to the host activity is created on each onViewCreated.
     */
    private lateinit var mLogic: AlarmLogic
    /**
     * These eight fields point at the same views passed to the initial check calls and are read
     * later by the picker callbacks.
     */
    private lateinit var drink_tv : TextView
    private lateinit var drink_switch : Switch
    private lateinit var drug_tv : TextView
    private lateinit var drug_switch : Switch
    private lateinit var sleep_tv : TextView
    private lateinit var sleep_switch : Switch
    private lateinit var temp_tv : TextView
    private lateinit var temp_switch : Switch

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The cast throws if the context is null or not an AppCompatActivity.
        mActivity = context as AppCompatActivity
    }

    override fun onDetach() {
        super.onDetach()
        mActivity = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // mRootView is assigned in onCreateView before this runs, so the block executes for any
        // view produced there; the lambda argument is unused and every lookup goes through
        // requireView.
        mRootView?.also{
            mLogic = AlarmLogic(mActivity!!)
            mLogic.checkDrinkState(requireView().findViewById(R.id.alarm_drink_tv),requireView().findViewById(R.id.alarm_drink_swtich))
            mLogic.checkDrugState(requireView().findViewById(R.id.alarm_drug_tv),requireView().findViewById(R.id.alarm_drug_swtich))
            mLogic.checkSleepState(requireView().findViewById(R.id.alarm_sleep_tv),requireView().findViewById(R.id.alarm_sleep_swtich))
            // The temperature check runs in a coroutine on the UI dispatcher, so it may finish
            // after the lines below, unlike the other check calls, which return before any
            // listener is attached.
            launch(UI) { mLogic.checkTempState(requireView().findViewById(R.id.alarm_temp_tv),requireView().findViewById(R.id.alarm_temp_swtich)) }
            mLogic.checkStartAndDelayNotify(requireView().findViewById(R.id.alarm_yima_start_switch),
                    requireView().findViewById(R.id.alarm_yima_delay_switch))

            // Assigned after the check calls, but before any click can reach the picker callbacks
            // that read them.
            drink_tv = requireView().findViewById(R.id.alarm_drink_tv)
            drink_switch = requireView().findViewById(R.id.alarm_drink_swtich)
            drug_tv = requireView().findViewById(R.id.alarm_drug_tv)
            drug_switch = requireView().findViewById(R.id.alarm_drug_swtich)
            sleep_tv = requireView().findViewById(R.id.alarm_sleep_tv)
            sleep_switch = requireView().findViewById(R.id.alarm_sleep_swtich)
            temp_tv = requireView().findViewById(R.id.alarm_temp_tv)
            temp_switch = requireView().findViewById(R.id.alarm_temp_swtich)

            // The drink row uses the interval picker. Cancel re-runs the drink check for the row,
            // and submit hands the start hour, end hour and interval to applyDrink.
            requireView().findViewById<ConstraintLayout>(R.id.alarm_drink).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    AlarmIntervalPickerView(mActivity!!).apply {
                        setListener(object : AlarmIntervalPickerView.IAlarmTimeInterval {
                            override fun onCancel() {
                                mLogic.checkDrinkState(drink_tv, drink_switch)
                            }

                            override fun onSubmit(startHour: Int, endHour: Int, interval: Int) {
                                mLogic.applyDrink(startHour, endHour, interval, drink_tv, drink_switch)
                            }

                        })
                    }.show(mActivity)
                }
            })
            requireView().findViewById<ConstraintLayout>(R.id.alarm_drug).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // Same pattern with the single-time picker; the title is set inside apply,
                    // before show is called.
                    AlarmTimePickerDialog(mActivity!!).apply {
                        setListener(object : AlarmTimePickerDialog.IAlarmTimePick {
                            override fun onCancel() {
                                mLogic.checkDrugState(drug_tv, drug_switch)
                            }

                            override fun submit(hour: Int, minute: Int) {
                                mLogic.applyDrug(hour, minute, drug_tv, drug_switch)
                            }

                        })
                        title = "吃药"
                    }.show(mActivity)
                }
            })
            requireView().findViewById<ConstraintLayout>(R.id.alarm_sleep).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    AlarmTimePickerDialog(mActivity!!).apply {
                        setListener(object : AlarmTimePickerDialog.IAlarmTimePick {
                            override fun onCancel() {
                                mLogic.checkSleepState(sleep_tv, sleep_switch)
                            }

                            override fun submit(hour: Int, minute: Int) {
                                mLogic.applySleep(hour, minute, sleep_tv, sleep_switch)
                            }

                        })
                        title = "睡觉"
                    }.show(mActivity)
                }
            })
            // On cancel, the temperature check is again wrapped in a UI coroutine, matching the
            // initial call.
            requireView().findViewById<ConstraintLayout>(R.id.alarm_temp).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    AlarmTimePickerDialog(mActivity!!).apply {
                        setListener(object : AlarmTimePickerDialog.IAlarmTimePick {
                            override fun onCancel() {
                                launch(UI) { mLogic.checkTempState(temp_tv, temp_switch) }
                            }

                            override fun submit(hour: Int, minute: Int) {
                                mLogic.applyTemp(hour, minute, temp_tv, temp_switch)
                            }

                        })
                        title = "测体温"
                    }.show(mActivity)
                }
            })
            // The whole row acts as the switch: performClick toggles it and so fires that switch's
            // checked-change listener further down.
            requireView().findViewById<ConstraintLayout>(R.id.alarm_yima_start).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    requireView().findViewById<Switch>(R.id.alarm_yima_start_switch).performClick()
                }

            })
            // Forwards to the delay switch in the same way.
            requireView().findViewById<ConstraintLayout>(R.id.alarm_yima_delay).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    requireView().findViewById<Switch>(R.id.alarm_yima_delay_switch).performClick()
                }
            })

            // method for 喝水
            requireView().findViewById<Switch>(R.id.alarm_drink_swtich).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // Only unchecking is handled. The switch is then disabled and made
                    // unclickable, so the user cannot turn it back on from the switch itself; no
                    // line in this file re-enables it.
                    if(!isChecked){
                        // closeDrink is launched in a UI coroutine, whereas the drug, sleep and
                        // temperature close calls run directly.
                        launch(UI) { mLogic.closeDrink(requireView().findViewById(R.id.alarm_drink_tv)) }
                        buttonView!!.isEnabled = false
                        buttonView.isClickable = false
                    }
                }
            })
            // method for 吃药
            requireView().findViewById<Switch>(R.id.alarm_drug_swtich).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // Same rule as the drink switch: unchecking closes the reminder and locks the
                    // switch.
                    if(!isChecked){
                        mLogic.closeDrug(requireView().findViewById(R.id.alarm_drug_tv))
                        buttonView!!.isEnabled = false
                        buttonView.isClickable = false
                    }
                }
            })
            // method for 睡觉
            requireView().findViewById<Switch>(R.id.alarm_sleep_swtich).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // Same rule as the drink switch.
                    if(!isChecked){
                        mLogic.closeSleep(requireView().findViewById(R.id.alarm_sleep_tv))
                        buttonView!!.isEnabled = false
                        buttonView.isClickable = false
                    }
                }
            })
            // method for 测体温
            requireView().findViewById<Switch>(R.id.alarm_temp_swtich).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // Same rule as the drink switch.
                    if(!isChecked){
                        mLogic.closeTemp(requireView().findViewById(R.id.alarm_temp_tv))
                        buttonView!!.isEnabled = false
                        buttonView.isClickable = false
                    }
                }
            })

            // Each toggle is stored at once under "yimaStart" in the "Fover" preferences; apply()
            // commits in memory and writes to disk asynchronously. The listener is attached after
            // checkStartAndDelayNotify, so any state set by that call is not written back here.
            requireView().findViewById<Switch>(R.id.alarm_yima_start_switch).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    mActivity!!.getSharedPreferences("Fover", Context.MODE_PRIVATE)
                            .edit().putBoolean("yimaStart",isChecked).apply()
                }
            })
            // Same as the start switch, under the key "yimaDelay".
            requireView().findViewById<Switch>(R.id.alarm_yima_delay_switch).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    mActivity!!.getSharedPreferences("Fover", Context.MODE_PRIVATE)
                            .edit().putBoolean("yimaDelay",isChecked).apply()
                }
            })
        }
    }

    /**
     * Throws if the fragment currently has no view, for example when a listener fires after the
     * view has been destroyed.
     */
    private fun requireView() = view!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The Elvis keeps the first inflated view. If the fragment returns from the back stack,
        // the second call returns that same View instead of inflating fragment_alarm again.
        mRootView = mRootView ?: inflater.inflate(R.layout.fragment_alarm, container, false)
        return this.mRootView
    }

}
