package app.core;

import com.google.gson.Gson;
import com.dornera.mainSDK.data.AppSettings;
import com.dornera.mainSDK.data.SMApplication;
import com.dornera.mainSDK.data.models.user.AutoDripSchedule;

import java.util.Calendar;

import app.callbacks.NotificationScheduler;

/**
 * This class loads the auto drip schedule
 * and schedules its next reminder.
 *
 */

public class DripScheduler {

    private SMApplication app;
    private AppSettings store;
    private AutoDripSchedule schedule;

    public DripScheduler(SMApplication application){
        app = application;
        store = app.getAppSettings();
    }

    /**
     *
     *   Gets the next fire date from an autodrip object:
     *   today's fire date if it is still ahead, otherwise the next day that has one set
     *
    */
    private Calendar computeNextFireDate(AutoDripSchedule s){

        Calendar nextFireTime;
        Calendar now = Calendar.getInstance();
        nextFireTime = s.getFireDateByCalendarDayID(now.get(Calendar.DAY_OF_WEEK));
        if(nextFireTime != null){
            // verify that it is not the "default" time that is saved to the dripschedule
            if(nextFireTime.getTime().equals(s.getDefaultTimeAsCalendar().getTime())){
                nextFireTime = null;
            }
            else if(now.get(Calendar.HOUR_OF_DAY) > nextFireTime.get(Calendar.HOUR_OF_DAY)){
                nextFireTime = null;
            }
            else if(now.get(Calendar.HOUR_OF_DAY) == nextFireTime.get(Calendar.HOUR_OF_DAY)
                    && now.get(Calendar.MINUTE) >= nextFireTime.get(Calendar.MINUTE)){
                nextFireTime = null;
            }
        }
        if(nextFireTime == null){
            // Loops forever if every weekday is unset or equals the default, so callers must first
            // check hasDatesSet.
            do{
                now.add(Calendar.DAY_OF_MONTH, 1);
                nextFireTime = s.getFireDateByCalendarDayID(now.get(Calendar.DAY_OF_WEEK));
            }while(nextFireTime == null ||
                    nextFireTime.getTime().equals(s.getDefaultTimeAsCalendar().getTime()));

            // The hour and minute come from the found day's fire date, and seconds are cleared.
            now.set(Calendar.HOUR_OF_DAY, nextFireTime.get(Calendar.HOUR_OF_DAY));
            now.set(Calendar.MINUTE, nextFireTime.get(Calendar.MINUTE));
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
            nextFireTime = now;
        }

        return nextFireTime;
    }

    /**
     * returns the difference of two longs as an integer
     *
     * @param l1
     * @param l2
     * @return l1 - l2
     */
    public int diffInMillis(long l1, long l2){
        // Plain int cast: gaps longer than about 24.8 days (Integer.MAX_VALUE ms) wrap round to a
        // wrong or negative value.
        return ((int) (l1-l2));
    }

    /**
     * loads the saved schedule from the app settings
     * as a string and converts it to an AutoDripSchedule object;
     * if none is saved, a default schedule for the current user is created
     *
     * @return AutoDripSchedule
     */
    public AutoDripSchedule loadSchedule(){
        String data = store.getAutoDripSchedule();
        if(data==null||data.isEmpty())
        {
            //no schedule saved yet
            schedule = new AutoDripSchedule();
            // Needs a logged-in current user; the new schedule fires at the current time.
            schedule.setMainfk(Integer.parseInt(String.valueOf(UserSessionManager.instance.getCurrentUser().getMainPK())));
            schedule.setFiretime(Calendar.getInstance());
        }
        else
        {
            Gson gson = new Gson();
            schedule = gson.fromJson(data, AutoDripSchedule.class);
        }

        return schedule;

    }

    /**
     * schedules the next reminder
     */
    public void scheduleNext() {

        // Loads the schedule only once per instance, so later changes in settings are not picked
        // up by this object.
        if (schedule == null)
            loadSchedule();

        if (schedule == null || !schedule.hasDatesSet()) {
            return;
        }

        Calendar nowCal = Calendar.getInstance();
        Calendar nextCal = computeNextFireDate(schedule);

        int diff = diffInMillis(nextCal.getTimeInMillis(), nowCal.getTimeInMillis());

        NotificationScheduler.scheduleAt(app, diff);
    }
}
