/*
 * One setup entry in a list, and the base for history entries. createView builds a cached card of
 * label/value rows and a history button, plus, depending on two shared-preference flags, a
 * comparison with another setup and the latest comment. Comparisons go through addSetupDiffRows,
 * which calls addChangeRow once per setup field; each changed field gets a row with the old and
 * new values, and highlightDiff colours the changed parts red. highlightDiff relies on
 * splitSegments to cut text into sentences at '.' and then into words at spaces, recording each
 * piece's offset so spans land in the right place.
 */
package ru.velrevan.rcsetup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.ListIterator;

public class SetupItem {

    /**
     * A negative id marks a plain list row that shows only the name instead of a setup card.
     */
    protected int id;
    protected String name;
    protected long date;

    /**
     * Number of changes shown on the card; the last-change date row is added only when it is above
     * zero.
     */
    private int changesCount;
    /**
     * Id of the setup to compare against; -1 means no comparison.
     */
    private int compareId;

    /**
     * Built on the first createView call and reused afterwards; addSetupDiffRows and bindComment
     * look up child views in it, so they must run after it is inflated.
     */
    protected View view;

    /**
     * Leaves the fields at their defaults for subclasses that fill them in themselves, as
     * SetupHistoryItem does.
     */
    public SetupItem() {
        super();
    }

    /**
     * Used for setup cards; the timestamp is shown through getFormattedDate only when changesCount
     * is above zero.
     */
    public SetupItem(int setupId, String setupName, long timestamp, int changesCount, int compareId) {
        this.id = setupId;
        this.name = setupName;
        this.date = timestamp;
        this.changesCount = changesCount;
        this.compareId = compareId;
    }

    /**
     * A piece of text cut out by splitSegments, with its start offset in the string it came from.
     */
    public class Segment
    {
        private int offset = 0;
        String text;                                            // сегмент

        public Segment(int offset, String text)
        {
            this.offset = offset;
            this.text = text;
        }

        public int getStart()
        {
            return offset;
        }

        /**
         * Compares while ignoring leading and trailing whitespace, so " Spring soft." matches
         * "Spring soft.".
         */
        public boolean matches(Segment segment)
        {
            if (this.getText().trim().equals(segment.getText().trim()))
                return true;
            else
                return false;
        }

        /**
         * Exclusive end, the form setSpan expects.
         */
        public int getEnd()
        {
            return getStart()+getLength();
        }

        public String getText()
        {
            return text;
        }

        public int getLength()
        {
            return text.length();
        }
    }

    /**
     * Returns value with every changed part in red. Sentences of value that equal a sentence of
     * prevValue after trimming are paired off and dropped from both lists. The sentences left over
     * are paired by index and compared word by word at the same position, and differing words are
     * coloured; sentences of value with no partner left are coloured whole. For example, prev "Oil
     * 30. Spring soft." and value "Oil 35. Spring soft." pair off " Spring soft.", leaving "Oil
     * 35." against "Oil 30."; "Oil " matches, and "35." at 4..7 turns red.
     */
    protected SpannableString highlightDiff(String prevValue, String value)
    {
        // Spans are set on this copy of value, so the returned text is value unchanged apart from
        // colour.
        SpannableString sb = new SpannableString(value);

        // Each newline becomes one space, so lengths and offsets stay the same as in value, which
        // the spans are set on.
        ArrayList<Segment> segments = splitSegments(value.replace("\n", " "), ".");
        ArrayList<Segment> prevSegments = splitSegments(prevValue.replace("\n", " "), ".");

        // A ListIterator is used so matched sentences can be removed from segments while walking
        // it.
        ListIterator<Segment> iter = segments.listIterator();
        while (iter.hasNext())
        {
            Segment segment = iter.next();

            Segment samePrevSegment = null;
            for (Segment prevSegment: prevSegments)
            {
                if (segment.matches(prevSegment))
                {
                    samePrevSegment = prevSegment;
                    break;
                }
            }

            if (samePrevSegment!=null)
            {
                // Removing the matched previous sentence lets each one pair off at most once, so a
                // sentence repeated in value but present only once before is still highlighted.
                prevSegments.remove(samePrevSegment); // удаляем из исходных массивов сегментов те, одинаковые с текущим
                iter.remove();
            }

        }

        for (int i=0;i<segments.size();i++)
        {                                               // то, что останется в этих 2х массивах, то и выделяем
            // The i-th leftover sentence of value is compared with the i-th leftover sentence of
            // prevValue.
            if (i<prevSegments.size())
            {                                                                                       // попеременно сравниваем сегменты до первого знака . (и между 1чым и 2ым)
                ArrayList<Segment> words = splitSegments(segments.get(i).getText(), " ");
                ArrayList<Segment> prevWords = splitSegments(prevSegments.get(i).getText(), " ");

                // Word offsets are relative to their sentence, so the sentence start is added to
                // place each span in the whole text.
                int offset = segments.get(i).getStart();

                for (int j=0;j<words.size();j++)
                {
                    // Words past the end of the previous sentence have nothing to match and are
                    // coloured.
                    if (j<prevWords.size() && words.get(j).matches(prevWords.get(j))) // слова одинаковые
                        ;
                    else
                        sb.setSpan(new ForegroundColorSpan(Color.RED), offset+words.get(j).getStart(), offset+words.get(j).getEnd(),0);
                }
            }
            else
                sb.setSpan(new ForegroundColorSpan(Color.RED), segments.get(i).getStart(), segments.get(i).getEnd(),0); // то, что добавлено целиком
        }

        return sb;
    }

    /**
     * For an id of zero or more, builds a setup card; otherwise a single-line item with the name.
     * Context, parent and position are used only on the first call.
     */
    public View createView(Context context, ViewGroup parent, final int position) {
        // создание/дополнение view setup

        if (this.view==null) {
            if (this.id>=0) {

                this.view = LayoutInflater.from(context).inflate(R.layout.item_setup, parent, false);
                ViewGroup dataLayout = (ViewGroup) view.findViewById(R.id.dataLayout);

                addDataRow(context, context.getResources().getString(R.string.setup), this.name, dataLayout);

                addDataRow(context, context.getResources().getString(R.string.changescount), String.valueOf(this.changesCount), dataLayout);

                if (this.changesCount > 0)
                    addDataRow(context, context.getResources().getString(R.string.lastchange), getFormattedDate(), dataLayout);

                addButtonRow(context, R.string.action_history, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), SetupChangesListActivity.class);
                        intent.putExtra("EXTRA_SETUP", id);
                        intent.putExtra("EXTRA_SETUPNAME", name);
                        v.getContext().startActivity(intent);
                    }
                }, dataLayout);

                // Private preferences file read on the first build; both flags default to false.
                SharedPreferences preferences = context.getSharedPreferences("RCSETUPCONFIG", Activity.MODE_PRIVATE);

                // The preference flag must be on and a compare id must be set; if either setup
                // lookup gives null, addSetupDiffRows adds nothing.
                if (preferences.getBoolean("CONFIG_COMPARESETUPS",false) && this.compareId!=-1)
                        addSetupDiffRows(context, SetupDatabase.getDatabase(context).getSetupById(this.id), SetupDatabase.getDatabase(context).getSetupById(this.compareId));

                // Binds the comment found for the revision id from getLastRevisionId; if there is
                // none, bindComment just hides the comment area.
                if (preferences.getBoolean("CONFIG_LASTCOMMENT",false))
                    bindComment(context, SetupDatabase.getDatabase(context).getLastRevisionId(this.id));
            }
            else {

                this.view = LayoutInflater.from(context).inflate(R.layout.item_list, parent, false);
                ((TextView)view.findViewById(android.R.id.text1)).setText(name);

            }
        }
        return view;
    }

    /**
     * Adds a row only when value and prevValue differ. Null counts as empty, so null against ""
     * gives no row. A subtitleId above 0 is appended to the title after a space, as with
     * R.string.axle and R.string.fronts; 0 means title only.
     */
    protected void addChangeRow(Context context, int titleId, int subtitleId, ViewGroup changesLayout, String value, String prevValue) {

        View view;

        if (value==null) value="";
        if (prevValue==null) prevValue="";

        if (!value.equals(prevValue)) {

            view = LayoutInflater.from(context).inflate(R.layout.item_change, changesLayout, false);
            changesLayout.addView(view);

            TextView title = (TextView) view.findViewById(R.id.changeTitle);
            if (subtitleId > 0) {
                title.setText(context.getResources().getString(titleId) + " " + context.getResources().getString(subtitleId));
            } else {
                title.setText(titleId);
            }
            ((TextView) view.findViewById(R.id.valuePrev)).setText(prevValue);
            ((TextView) view.findViewById(R.id.value)).setText(highlightDiff(prevValue, value), TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Inflates a text view used as a button, with the given label and click action, and appends it
     * to the end of dataLayout.
     */
    protected void addButtonRow(Context context, int buttonNameId, View.OnClickListener listener, ViewGroup dataLayout) {
        TextView buttonField = (TextView) LayoutInflater.from(context).inflate(R.layout.item_setupbutton, dataLayout, false);
        buttonField.setText(buttonNameId);
        buttonField.setOnClickListener(listener);
        dataLayout.addView(buttonField);
    }

    /**
     * Appends one label/value row to dataLayout; rows appear in call order.
     */
    protected void addDataRow(Context context, String label, String value, ViewGroup dataLayout) {
        View dataRow = LayoutInflater.from(context).inflate(R.layout.item_setupdata, dataLayout, false);
        ((TextView)dataRow.findViewById(R.id.label)).setText(label);
        ((TextView)dataRow.findViewById(R.id.value)).setText(value);
        dataLayout.addView(dataRow);

    }

    /**
     * Compares each setup field in a fixed order and adds a change row for each one that differs,
     * so rows follow this order. Returns with the changes area left untouched if either setup is
     * null.
     */
    protected void addSetupDiffRows(Context context, Setup setup, Setup prevSetup) {
        if (setup==null || prevSetup==null)  return;

        LinearLayout changesLayout =(LinearLayout)view.findViewById(R.id.changesLayout);
        // Made visible up front and hidden again at the end if no change rows were added.
        changesLayout.setVisibility(View.VISIBLE);

        addChangeRow(context, R.string.drive, 0, changesLayout, setup.getDriveType(), prevSetup.getDriveType());
        addChangeRow(context, R.string.csratio, 0, changesLayout, setup.getCsRatio(), prevSetup.getCsRatio());
        addChangeRow(context, R.string.fdrratio, R.string.fronts, changesLayout, setup.getFdrFront(), prevSetup.getFdrFront());
        addChangeRow(context, R.string.fdrratio, R.string.rears, changesLayout, setup.getFdrRear(), prevSetup.getFdrRear());
        addChangeRow(context, R.string.spur, 0, changesLayout, setup.getSpur(), prevSetup.getSpur());
        addChangeRow(context, R.string.pinion, 0, changesLayout, setup.getPinion(), prevSetup.getPinion());
        addChangeRow(context, R.string.gears, 0, changesLayout, setup.getGears(), prevSetup.getGears());
        addChangeRow(context, R.string.axle, R.string.fronts, changesLayout, setup.getAxleFront(), prevSetup.getAxleFront());
        addChangeRow(context, R.string.axle, R.string.rears, changesLayout, setup.getAxleRear(), prevSetup.getAxleRear());
        addChangeRow(context, R.string.shaft, R.string.fronts, changesLayout, setup.getShaftFront(), prevSetup.getShaftFront());
        addChangeRow(context, R.string.shaft, R.string.rears, changesLayout, setup.getShaftRear(), prevSetup.getShaftRear());
        addChangeRow(context, R.string.weights, 0, changesLayout, setup.getWeights(), prevSetup.getWeights());
        addChangeRow(context, R.string.mods, 0, changesLayout, setup.getMods(), prevSetup.getMods());
        addChangeRow(context, R.string.hopupparts, 0, changesLayout, setup.getHopupParts(), prevSetup.getHopupParts());
        addChangeRow(context, R.string.body, 0, changesLayout, setup.getBody(), prevSetup.getBody());
        addChangeRow(context, R.string.damper, R.string.fronts, changesLayout, setup.getDamperFront(), prevSetup.getDamperFront());
        addChangeRow(context, R.string.damper, R.string.rears, changesLayout, setup.getDamperRear(), prevSetup.getDamperRear());
        addChangeRow(context, R.string.mountholes, R.string.fronts, changesLayout, setup.getMountHolesFront(), prevSetup.getMountHolesFront());
        addChangeRow(context, R.string.mountholes, R.string.rears, changesLayout, setup.getMountHolesRear(), prevSetup.getMountHolesRear());
        addChangeRow(context, R.string.oil, R.string.fronts, changesLayout, setup.getOilFront(), prevSetup.getOilFront());
        addChangeRow(context, R.string.oil, R.string.rears, changesLayout, setup.getOilRear(), prevSetup.getOilRear());
        addChangeRow(context, R.string.spring, R.string.fronts, changesLayout, setup.getSpringFront(), prevSetup.getSpringFront());
        addChangeRow(context, R.string.spring, R.string.rears, changesLayout, setup.getSpringRear(), prevSetup.getSpringRear());
        addChangeRow(context, R.string.ringturn, R.string.fronts, changesLayout, setup.getRingTurnFront(), prevSetup.getRingTurnFront());
        addChangeRow(context, R.string.ringturn, R.string.rears, changesLayout, setup.getRingTurnRear(), prevSetup.getRingTurnRear());
        addChangeRow(context, R.string.clearance, R.string.fronts, changesLayout, setup.getClearanceFront(), prevSetup.getClearanceFront());
        addChangeRow(context, R.string.clearance, R.string.rears, changesLayout, setup.getClearanceRear(), prevSetup.getClearanceRear());
        addChangeRow(context, R.string.drop, R.string.fronts, changesLayout, setup.getDropFront(), prevSetup.getDropFront());
        addChangeRow(context, R.string.drop, R.string.rears, changesLayout, setup.getDropRear(), prevSetup.getDropRear());
        addChangeRow(context, R.string.lowerarm, R.string.fronts, changesLayout, setup.getLowerArmFront(), prevSetup.getLowerArmFront());
        addChangeRow(context, R.string.lowerarm, R.string.rears, changesLayout, setup.getLowerArmRear(), prevSetup.getLowerArmRear());
        addChangeRow(context, R.string.upperarm, R.string.fronts, changesLayout, setup.getUpperArmFront(), prevSetup.getUpperArmFront());
        addChangeRow(context, R.string.upperarm, R.string.rears, changesLayout, setup.getUpperArmRear(), prevSetup.getUpperArmRear());
        addChangeRow(context, R.string.stab, R.string.fronts, changesLayout, setup.getStabFront(), prevSetup.getStabFront());
        addChangeRow(context, R.string.stab, R.string.rears, changesLayout, setup.getStabRear(), prevSetup.getStabRear());
        addChangeRow(context, R.string.castor, 0, changesLayout, setup.getCastor(), prevSetup.getCastor());
        addChangeRow(context, R.string.camber, R.string.fronts, changesLayout, setup.getCamberFront(), prevSetup.getCamberFront());
        addChangeRow(context, R.string.camber, R.string.rears, changesLayout, setup.getCamberRear(), prevSetup.getCamberRear());
        addChangeRow(context, R.string.toe, R.string.fronts, changesLayout, setup.getToeFront(), prevSetup.getToeFront());
        addChangeRow(context, R.string.toe, R.string.rears, changesLayout, setup.getToeRear(), prevSetup.getToeRear());
        addChangeRow(context, R.string.steering, 0, changesLayout, setup.getSteering(), prevSetup.getSteering());
        addChangeRow(context, R.string.turnangle, 0, changesLayout, setup.getTurnAngle(), prevSetup.getTurnAngle());
        addChangeRow(context, R.string.akkerman, 0, changesLayout, setup.getAkkerman(), prevSetup.getAkkerman());
        addChangeRow(context, R.string.scrubradius, 0, changesLayout, setup.getScrubRadius(), prevSetup.getScrubRadius());
        addChangeRow(context, R.string.kpi, 0, changesLayout, setup.getKpi(), prevSetup.getKpi());
        addChangeRow(context, R.string.knuckle, R.string.fronts, changesLayout, setup.getKnuckleFront(), prevSetup.getKnuckleFront());
        addChangeRow(context, R.string.knuckle, R.string.rears, changesLayout, setup.getKnuckleRear(), prevSetup.getKnuckleRear());
        addChangeRow(context, R.string.tyres, R.string.fronts, changesLayout, setup.getTyresFront(), prevSetup.getTyresFront());
        addChangeRow(context, R.string.tyres, R.string.rears, changesLayout, setup.getTyresRear(), prevSetup.getTyresRear());
        addChangeRow(context, R.string.rim, R.string.fronts, changesLayout, setup.getRimFront(), prevSetup.getRimFront());
        addChangeRow(context, R.string.rim, R.string.rears, changesLayout, setup.getRimRear(), prevSetup.getRimRear());
        addChangeRow(context, R.string.hub, R.string.fronts, changesLayout, setup.getHubFront(), prevSetup.getHubFront());
        addChangeRow(context, R.string.hub, R.string.rears, changesLayout, setup.getHubRear(), prevSetup.getHubRear());
        addChangeRow(context, R.string.gauge, R.string.fronts, changesLayout, setup.getGaugeFront(), prevSetup.getGaugeFront());
        addChangeRow(context, R.string.gauge, R.string.rears, changesLayout, setup.getGaugeRear(), prevSetup.getGaugeRear());
        addChangeRow(context, R.string.wheelbase, 0, changesLayout, setup.getWheelbase(), prevSetup.getWheelbase());
        addChangeRow(context, R.string.esc, 0, changesLayout, setup.getEsc(), prevSetup.getEsc());
        addChangeRow(context, R.string.servo, 0, changesLayout, setup.getServo(), prevSetup.getServo());
        addChangeRow(context, R.string.gyro, 0, changesLayout, setup.getGyro(), prevSetup.getGyro());
        addChangeRow(context, R.string.appa, 0, changesLayout, setup.getAppa(), prevSetup.getAppa());
        addChangeRow(context, R.string.esettings, 0, changesLayout, setup.getEsettings(), prevSetup.getEsettings());

        if (changesLayout.getChildCount()==1) changesLayout.setVisibility(View.GONE);           // ничего не нашлось

    }

    /**
     * Shows the latest comment for revisionId in the comment area and returns true, or hides the
     * area and returns false when getLastComment gives null. view must be inflated first.
     */
    protected boolean bindComment(final Context context, int revisionId)
    {
        boolean res = true;

        LinearLayout commentLayout = (LinearLayout)view.findViewById(R.id.commentLayout);
        commentLayout.setVisibility(View.VISIBLE);
        Comment comment = SetupDatabase.getDatabase(context).getLastComment(revisionId);
        if (comment==null)
        {
            res = false;
            commentLayout.setVisibility(View.GONE);
        }
        else
        {
            ((TextView) view.findViewById(R.id.commentDate)).setText(SetupDatabase.formatDate(comment.getTimestamp()));
            ((TextView) view.findViewById(R.id.commentTrack)).setText(comment.getTrack() + " (" + comment.getSession() + ")");
            ((TextView) view.findViewById(R.id.commentDescription)).setText(comment.getDescription());
            ((TextView) view.findViewById(R.id.commentMark)).setText(comment.getMark());
            ((TextView) view.findViewById(R.id.commentTodo)).setText(comment.getTodo());
        }
        return res;
    }

    /**
     * Cuts src after each occurrence of delimiter, keeping the delimiter at the end of its piece,
     * and adds any remainder as a last piece. Steps past the delimiter by one character, which
     * fits the one-character delimiters used here. "a.b" with "." gives "a." at 0 and "b" at 2;
     * "a.b." gives "a." and "b." with no empty tail; an empty src gives an empty list.
     */
    protected ArrayList<Segment> splitSegments(String src, String delimiter)
    {
        int startpos = 0, endpos = 0;
        ArrayList<Segment> segments = new ArrayList<>();

        while ((endpos = src.indexOf(delimiter, startpos))>=0)
        {
            segments.add(new Segment(startpos, src.substring(startpos, endpos+1)));
            startpos = endpos+1;
        }

        // Skips an empty tail when src ends with the delimiter.
        if (startpos<src.length())
            segments.add(new Segment(startpos, src.substring(startpos)));

        return segments;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFormattedDate() {
        return SetupDatabase.formatDate(date);
    }

}
