/*
 * List adapter that shows each Report as a row with its name and description in the standard
 * themed text colour.
 */
package ui.reports;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jeunesseglobal.JMobile.R;
import com.dornera.mainSDK.data.SMApplication;
import com.dornera.mainSDK.data.models.reports.Report;

import java.util.ArrayList;

import app.core.ThemeStyler;

public class ReportAdapter extends BaseAdapter {

    private ArrayList<Report> reports;
    private SparseBooleanArray selected;

    /**
     * The adapter keeps the given list itself, so setReports changes the caller's list in place.
     */
    public ReportAdapter(ArrayList<Report> reports) {
        this.reports = reports;
        selected = new SparseBooleanArray();
    }

    /**
     * Clears and then copies, so passing the very list the adapter holds leaves it empty;
     * notifyDataSetChanged makes the list view rebind its rows.
     */
    public void setReports(ArrayList<Report> reports) {
        this.reports.clear();
        this.reports.addAll(reports);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public Object getItem(int i) {
        return reports.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are positions, so they shift when the list is replaced.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A row is inflated only when no recycled view is offered; text and theme colour are
        // applied on every bind so recycled rows show the current report.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) SMApplication.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_item_report, null);
        }
        String name = this.reports.get(i).getName();

        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(name);

        TextView description = (TextView) view.findViewById(R.id.tv_description);
        description.setText(this.reports.get(i).getDescription());

        ThemeStyler sharedManager = ThemeStyler.INSTANCE;

        sharedManager.applyStandardTextColorBook(title);
        sharedManager.applyStandardTextColorBook(description);

        return view;
    }
}
