/*
 * Shows an editable sheet of car setup values grouped into collapsible sections and saves it
 * either as a new setup or, when a stored setup was opened, as a new revision whose parent is the
 * opened one. onCreate calls loadSetup to pick the Setup from the intent extras, then buildView
 * creates one widget per field seeded from that Setup. fillSetup later reads the same widgets
 * back, so the two methods must list matching fields. For stored setups the view also gets a
 * comments section and an image strip, both reloaded from the database. A broadcast receiver,
 * registered on demand and removed in onDestroy, copies gearing values sent by an external
 * calculator app into the form.
 */
package ru.velrevan.rcsetup;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.util.Date;
import java.util.ArrayList;

/**
 * Subclasses change behaviour through the protected hooks loadSetup, getSetupId, getNameRes,
 * saveSetup, canComment, canAddImage and hasImageStrip, which onCreate, buildView and the menu
 * callbacks call.
 */
public class SetupActivity extends SetupBaseActivity {

    /**
     * buildView makes name editable only for unsaved setups and makes date and chassis read-only
     * in every case.
     */
    private EditSetting name, date, chassis;
    private EditSetting  csRatio, spur, pinion, gears, wheelbase, turnAngle, weights, body, hopupParts, mods, akkerman;
    /**
     * Dual views hold a front and a rear value, which fillSetup reads back separately.
     */
    private DualSettingView fdrRatio;
    private DualSettingView damper, spring, oil, ringTurn, mountHoles, clearance, drop, stab;
    private EditSetting castor, scrubRadius, kpi, steering;
    private DualSettingView lowerArm,  upperArm, knuckle;
    private DualSettingView tyres, rim, camber, toe, axle, shaft, gauge, hub;
    private EditSetting  esc, servo, gyro, appa, esettings;
    /**
     * Position 0 is the only choice that setTwoWheelDrive treats as not two-wheel drive; every
     * other position counts as two-wheel drive.
     */
    private SpinnerSetting driveType;

    /**
     * Set by loadSetup before buildView runs; buildView, saveSetup and the menu callbacks all
     * dereference it.
     */
    protected Setup setup;
    /**
     * Created by buildView only for a setup that already has an id, so refreshComments must
     * tolerate null.
     */
    private CommentsSection comments;
    /**
     * Null unless the setup is stored and hasImageStrip returns true; attachChange, the refresh
     * and remove methods and canAddImage check for that.
     */
    private PagerWithPoints changeImages;
    /**
     * Non-null exactly while registered, which lets the register and unregister methods avoid
     * doing their work twice.
     */
    private BroadcastReceiver cscalcReceiver;

    /**
     * Adds a newly saved image as the last page of the strip and selects it, so the user sees the
     * image just added; without a strip the image is stored but nothing is shown.
     */
    protected void attachChange(CachedImage img) {
        if(changeImages != null) {
            img.load(SetupActivity.this, changeImages);
            changeImages.selectPage(changeImages.getPageCount() - 1);
        }
    }

    /**
     * Copies every widget value into the given Setup, including fields hidden for the current
     * drive type, so a hidden field keeps the value it was loaded with. Name, date and chassis are
     * not copied here; callers set those themselves.
     */
    protected void fillSetup(Setup setup) {
        setup.setDriveType(driveType.getSelectedValue());
        setup.setCsRatio(csRatio.getValue());
        setup.setFdrFront(fdrRatio.getFrontValue());
        setup.setFdrRear(fdrRatio.getRearValue());
        setup.setSpur(spur.getValue());
        setup.setPinion(pinion.getValue());
        setup.setGears(gears.getValue());
        setup.setWheelbase(wheelbase.getValue());
        setup.setSteering(steering.getValue());
        setup.setTurnAngle(turnAngle.getValue());
        setup.setAkkerman(akkerman.getValue());
        setup.setWeights(weights.getValue());
        setup.setBody(body.getValue());
        setup.setHopupParts(hopupParts.getValue());
        setup.setMods(mods.getValue());

        setup.setDamperFront(damper.getFrontValue());
        setup.setDamperRear(damper.getRearValue());
        setup.setSpringFront(spring.getFrontValue());
        setup.setSpringRear(spring.getRearValue());
        setup.setOilFront(oil.getFrontValue());
        setup.setOilRear(oil.getRearValue());
        setup.setRingTurnFront(ringTurn.getFrontValue());
        setup.setRingTurnRear(ringTurn.getRearValue());
        setup.setMountHolesFront(mountHoles.getFrontValue());
        setup.setMountHolesRear(mountHoles.getRearValue());
        setup.setClearanceFront(clearance.getFrontValue());
        setup.setClearanceRear(clearance.getRearValue());
        setup.setDropFront(drop.getFrontValue());
        setup.setDropRear(drop.getRearValue());
        setup.setKnuckleFront(knuckle.getFrontValue());
        setup.setKnuckleRear(knuckle.getRearValue());

        setup.setCastor(castor.getValue());
        setup.setScrubRadius(scrubRadius.getValue());
        setup.setKpi(kpi.getValue());
        setup.setLowerArmFront(lowerArm.getFrontValue());
        setup.setLowerArmRear(lowerArm.getRearValue());
        setup.setUpperArmFront(upperArm.getFrontValue());
        setup.setUpperArmRear(upperArm.getRearValue());
        setup.setStabFront(stab.getFrontValue());
        setup.setStabRear(stab.getRearValue());
        setup.setTyresFront(tyres.getFrontValue());
        setup.setTyresRear(tyres.getRearValue());
        setup.setRimFront(rim.getFrontValue());
        setup.setRimRear(rim.getRearValue());
        setup.setCamberFront(camber.getFrontValue());
        setup.setCamberRear(camber.getRearValue());
        setup.setToeFront(toe.getFrontValue());
        setup.setToeRear(toe.getRearValue());
        setup.setAxleFront(axle.getFrontValue());
        setup.setAxleRear(axle.getRearValue());
        setup.setShaftFront(shaft.getFrontValue());
        setup.setShaftRear(shaft.getRearValue());
        setup.setGaugeFront(gauge.getFrontValue());
        setup.setGaugeRear(gauge.getRearValue());
        setup.setHubFront(hub.getFrontValue());
        setup.setHubRear(hub.getRearValue());

        setup.setEsc(esc.getValue());
        setup.setServo(servo.getValue());
        setup.setGyro(gyro.getValue());
        setup.setAppa(appa.getValue());
        setup.setEsettings(esettings.getValue());
    }

    /**
     * Called with true, it hides csRatio and the front halves of fdrRatio, axle and shaft and
     * shows the gyro; called with false, it does the reverse. For example, spinner position 1
     * gives true.
     */
    protected void setTwoWheelDrive(boolean twoWheelDrive) {
        csRatio.setShown(!twoWheelDrive);
        fdrRatio.setFrontVisible(!twoWheelDrive);
        axle.setFrontVisible(!twoWheelDrive);
        shaft.setFrontVisible(!twoWheelDrive);
        gyro.setShown(twoWheelDrive);
    }

    /**
     * Shows the setup with id EXTRA_SETUP when that extra is present and found; otherwise it
     * builds a fresh setup from the last setup of chassis EXTRA_CHASSISID.
     */
    protected void loadSetup() {

        // -1 marks a missing extra; any id of 0 or more triggers a lookup.
        int setupid = getIntent().getIntExtra("EXTRA_SETUP", -1);
        if(setupid >= 0) {
            setup = SetupDatabase.getDatabase(this).getSetupById(setupid);
            if(setup != null)
                setTitle(getResources().getString(R.string.setupn, setup.getName()));
        }
        // Also reached when the lookup by id returned null, so an unknown id falls back to a new
        // setup.
        if(setup == null) {
            setTitle(getResources().getString(R.string.setup));

            int chassisid = getIntent().getIntExtra("EXTRA_CHASSISID", 0);
            String chassisname = getIntent().getStringExtra("EXTRA_CHASSISNAME");

            // The chassis's last setup serves as a template. Resetting id and parent to -1 and
            // clearing the name makes buildView and saveSetup treat it as a new setup rather than
            // a revision. The result is used here without a null check.
            setup = SetupDatabase.getDatabase(this).getLastSetup(chassisid);
            setup.setId(-1);
            setup.setParentId(-1);
            setup.setName(null);
            setup.setChassisId(chassisid);
            setup.setChassisName(chassisname);
            // New setups are dated now; a loaded setup keeps its stored date.
            setup.setDate(new Date().getTime());
        }
    }

    /**
     * Asks the database for the last revision id of the loaded setup's id. The comments header and
     * refreshComments use this value rather than setup.getId() directly.
     */
    protected int getSetupId() {
        return SetupDatabase.getDatabase(this).getLastRevisionId(setup.getId());
    }

    /**
     * Label resource for the name field; a subclass can supply a different one.
     */
    protected int getNameRes() {
        return R.string.name;
    }

    /**
     * Builds the whole editor into one vertical LinearLayout that onCreate adds to the scroll
     * view. Widgets are attached to their section's container in creation order, so reordering
     * these lines reorders the screen.
     */
    protected View buildView() {
        Context _this = SetupActivity.this;

        LinearLayout llTop = new LinearLayout(_this);
        llTop.setOrientation(LinearLayout.VERTICAL);

        //general information
        PropertySection general = new PropertySection(_this, R.string.general, llTop);
        name = new EditSetting(_this, getNameRes(), general.getContainer(), setup.getName());
        // Only unsaved setups (id < 0) may be named here, and saveSetup reads the name field only
        // in that case.
        name.setEditable(setup.getId() < 0);
        date = new EditSetting(_this, R.string.date, general.getContainer(), SetupDatabase.formatDate(setup.getDate()));
        date.setEditable(false);
        chassis = new EditSetting(_this, R.string.chassis, general.getContainer(), setup.getChassisName());
        chassis.setEditable(false);
        // The spinner starts at the stored drive type; the setTwoWheelDrive call at the end of
        // this method applies the matching visibility.
        driveType = new SpinnerSetting(_this, R.string.drive, general.getContainer(), R.array.drivetype, setup.getDriveType());
        csRatio = new EditSetting(_this, R.string.csratio, general.getContainer(), setup.getCsRatio());
        fdrRatio = new DualSettingView(_this, R.string.fdrratio, general.getContainer(), setup.getFdrFront(), setup.getFdrRear());
        spur = new EditSetting(_this, R.string.spur, general.getContainer(), setup.getSpur());
        pinion = new EditSetting(_this, R.string.pinion, general.getContainer(), setup.getPinion());
        gears = new EditSetting(_this, R.string.gears, general.getContainer(), setup.getGears());
        axle = new DualSettingView(_this, R.string.axle, general.getContainer(), setup.getAxleFront(), setup.getAxleRear());
        shaft = new DualSettingView(_this, R.string.shaft, general.getContainer(), setup.getShaftFront(), setup.getShaftRear());
        weights = new EditSetting(_this, R.string.weights, general.getContainer(), setup.getWeights());
        mods = new EditSetting(_this, R.string.mods, general.getContainer(), setup.getMods());
        hopupParts = new EditSetting(_this, R.string.hopupparts, general.getContainer(), setup.getHopupParts());
        body = new EditSetting(_this, R.string.body, general.getContainer(), setup.getBody());

        //suspension
        PropertySection suspension = new PropertySection(_this, R.string.suspention, llTop);
        damper = new DualSettingView(_this, R.string.damper, suspension.getContainer(), setup.getDamperFront(), setup.getDamperRear());
        mountHoles = new DualSettingView(_this, R.string.mountholes, suspension.getContainer(), setup.getMountHolesFront(), setup.getMountHolesRear());
        oil = new DualSettingView(_this, R.string.oil, suspension.getContainer(), setup.getOilFront(), setup.getOilRear());
        spring = new DualSettingView(_this, R.string.spring, suspension.getContainer(), setup.getSpringFront(), setup.getSpringRear());
        ringTurn = new DualSettingView(_this, R.string.ringturn, suspension.getContainer(), setup.getRingTurnFront(), setup.getRingTurnRear());
        clearance = new DualSettingView(_this, R.string.clearance, suspension.getContainer(), setup.getClearanceFront(), setup.getClearanceRear());
        drop = new DualSettingView(_this, R.string.drop, suspension.getContainer(), setup.getDropFront(), setup.getDropRear());
        lowerArm = new DualSettingView(_this, R.string.lowerarm, suspension.getContainer(), setup.getLowerArmFront(), setup.getLowerArmRear());
        upperArm = new DualSettingView(_this, R.string.upperarm, suspension.getContainer(), setup.getUpperArmFront(), setup.getUpperArmRear());
        stab = new DualSettingView(_this, R.string.stab, suspension.getContainer(), setup.getStabFront(), setup.getStabRear());

        //steerage
        PropertySection steerage = new PropertySection(_this, R.string.steerage, llTop);
        castor = new EditSetting(_this, R.string.castor, steerage.getContainer(), setup.getCastor());
        camber = new DualSettingView(_this, R.string.camber, steerage.getContainer(), setup.getCamberFront(), setup.getCamberRear());
        toe = new DualSettingView(_this, R.string.toe, steerage.getContainer(), setup.getToeFront(), setup.getToeRear());
        steering = new EditSetting(_this, R.string.steering, steerage.getContainer(), setup.getSteering());
        turnAngle = new EditSetting(_this, R.string.turnangle, steerage.getContainer(), setup.getTurnAngle());
        akkerman = new EditSetting(_this, R.string.akkerman, steerage.getContainer(), setup.getAkkerman());
        scrubRadius = new EditSetting(_this, R.string.scrubradius, steerage.getContainer(), setup.getScrubRadius());
        kpi = new EditSetting(_this, R.string.kpi, steerage.getContainer(), setup.getKpi());
        knuckle = new DualSettingView(_this, R.string.knuckle, steerage.getContainer(), setup.getKnuckleFront(), setup.getKnuckleRear());

        //wheels
        PropertySection wheels = new PropertySection(_this, R.string.wheels, llTop);
        tyres = new DualSettingView(_this, R.string.tyres, wheels.getContainer(), setup.getTyresFront(), setup.getTyresRear());
        rim = new DualSettingView(_this, R.string.rim, wheels.getContainer(), setup.getRimFront(), setup.getRimRear());
        hub = new DualSettingView(_this, R.string.hub, wheels.getContainer(), setup.getHubFront(), setup.getHubRear());
        gauge = new DualSettingView(_this, R.string.gauge, wheels.getContainer(), setup.getGaugeFront(), setup.getGaugeRear());
        wheelbase = new EditSetting(_this, R.string.wheelbase, wheels.getContainer(), setup.getWheelbase());

        //electronics
        PropertySection electronics = new PropertySection(_this, R.string.electonics, llTop);
        esc = new EditSetting(_this, R.string.esc, electronics.getContainer(), setup.getEsc());
        servo = new EditSetting(_this, R.string.servo, electronics.getContainer(), setup.getServo());
        gyro = new EditSetting(_this, R.string.gyro, electronics.getContainer(), setup.getGyro());
        appa = new EditSetting(_this, R.string.appa, electronics.getContainer(), setup.getAppa());
        esettings = new EditSetting(_this, R.string.esettings, electronics.getContainer(), setup.getEsettings());

        //setup already saved
        if(setup.getId() >= 0) {
            general.setExpanded(false);
            suspension.setExpanded(false);
            steerage.setExpanded(false);
            wheels.setExpanded(false);
            electronics.setExpanded(false);

            comments = new CommentsSection(SetupActivity.this, R.string.comments, llTop);
            // Tapping the comments header opens CommentActivity for the id returned by getSetupId.
            comments.getView().findViewById(R.id.containerHeader).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SetupActivity.this, CommentActivity.class);
                    intent.putExtra("EXTRA_SETUP", getSetupId());
                    startActivity(intent);
                }
            });

            if(hasImageStrip()) {
                changeImages = new PagerWithPoints(SetupActivity.this, llTop);
                // Index 0 places the strip above every section.
                llTop.addView(changeImages.getView(), 0);

                // Fills the strip at once with the images already stored for this setup.
                refreshChangeImages();
            }
        }

        // Shared by the name icons of csRatio and fdrRatio. It launches the calculator app by its
        // package name and then starts listening for the values it broadcasts back.
        View.OnClickListener runCSCalc = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetupDatabase.openApp(SetupActivity.this, "com.example.cscalc");
                registerCscalcReceiver();
            }
        };
        csRatio.setNameAction(runCSCalc, R.drawable.ic_cscalc);
        fdrRatio.setNameAction(runCSCalc, R.drawable.ic_cscalc);

        driveType.setItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Any position other than 0 switches to two-wheel drive.
                setTwoWheelDrive(position != 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        // Applies visibility for the initial selection, because until now only the listener has
        // been set up.
        setTwoWheelDrive(!(driveType.getSelectedPosition() == 0));

        return llTop;
    }

    /**
     * Rebuilds the list from the database each time. onResume calls it, so comments added in
     * CommentActivity show up on return. Clearing the container first prevents duplicate rows.
     */
    protected void refreshComments() {
        if(comments != null){
            comments.getContainer().removeAllViews();
            ArrayList<Comment> list = SetupDatabase.getDatabase(SetupActivity.this).getComments(getSetupId());
            for(Comment c: list)
                c.bindView(SetupActivity.this, comments.getContainer());
        }
    }

    /**
     * Offers two image sources: OK stores the address typed into the text field, and the negative
     * button opens the device picker. The setup id travels in the arguments bundle under itemid.
     */
    static public class AddImageDialog extends DialogFragment {
        static public AddImageDialog newInstance(int setupId) {
            AddImageDialog fragment = new AddImageDialog();

            Bundle args = new Bundle();
            args.putInt("itemid", setupId);
            fragment.setArguments(args);
            fragment.setCancelable(true);

            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Reuses the add-chassis dialog layout; its chassisname field holds the typed image
            // address.
            View layout = inflater.inflate(R.layout.dialog_addchassis, null);
            final EditText input = (EditText)layout.findViewById(R.id.chassisname);
            final Dialog alert = new AlertDialog.Builder(getActivity())
                    .setView(layout)
                    .setTitle(R.string.addimagehttp)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String val = input.getText().toString();
                            // An empty entry is ignored and the dialog simply closes.
                            if(!val.equals("")) {
                                // Id -1 marks an image that is not yet stored; the typed text goes
                                // where a picked image passes its file path.
                                CachedImage img = new CachedImage(-1, getArguments().getInt("itemid"), new Date().getTime(), null, val);
                                // The strip is updated only when saveImage reports success. The
                                // cast requires the dialog to be hosted by SetupActivity or a
                                // subclass.
                                if(SetupDatabase.getDatabase(getActivity()).saveImage(img, SetupDatabase.getImageDir(getActivity()))) {
                                    ((SetupActivity)getActivity()).attachChange(img);
                                }
                            }
                        }
                    })
                    .setNegativeButton(R.string.addimagedevice, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ((SetupActivity)getActivity()).pickImageFromDevice();
                        }
                    }).create();
            // Keeps the soft keyboard visible whenever the address field gains focus.
            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        alert.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
            return alert;
        }
    }

    /**
     * Shown after a revision is saved. Yes opens CommentActivity for that revision and Later does
     * nothing more; both finish the host activity. The dialog is not cancelable, so a button is
     * the only way out.
     */
    static public class AddCommentDialog extends DialogFragment {
        static public AddCommentDialog newInstance(int setupId) {
            AddCommentDialog fragment = new AddCommentDialog();

            Bundle args = new Bundle();
            args.putInt("itemid", setupId);
            fragment.setArguments(args);
            fragment.setCancelable(false);

            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.addcommenttochanges)
                    .setMessage(getResources().getString(R.string.addcommenttochangesmessage))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(getActivity(), CommentActivity.class);
                            intent.putExtra("EXTRA_SETUP", getArguments().getInt("itemid"));
                            startActivity(intent);

                            getActivity().finish();
                        }
                    })
                    .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            getActivity().finish();
                        }
                    }).create();
        }
    }

    /**
     * Tells buildView whether to add the image strip for stored setups.
     */
    protected boolean hasImageStrip() {
        return true;
    }

    /**
     * Reloads every stored image of the setup into the strip and selects the first page, if there
     * is one. Clearing first keeps pages from doubling on repeated calls.
     */
    protected void refreshChangeImages() {
        if(changeImages != null) {
            changeImages.clearPages();
            ArrayList<CachedImage> changesList = SetupDatabase.getDatabase(SetupActivity.this).getImages(setup.getId(), SetupDatabase.getImageDir(SetupActivity.this));
            for(CachedImage ci: changesList) {
                ci.load(SetupActivity.this, changeImages);
            }
            if(changeImages.getPageCount() > 0)
                changeImages.selectPage(0);
        }
    }

    /**
     * Removes the current page and keeps the selection in range. For example, removing page 2 of
     * pages 0 to 2 leaves 2 pages; pos 2 >= 2, so page 1 is selected. With one page or none the
     * strip is just cleared.
     */
    protected void removeChangeImage() {
        if(changeImages != null) {
            if(changeImages.getPageCount() > 1) {
                int pos = changeImages.getCurrentPage();
                changeImages.removePage(changeImages.getPage(pos));
                int count = changeImages.getPageCount();
                changeImages.selectPage(pos >= count? count - 1:pos);
            } else
                changeImages.clearPages();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        // loadSetup must run before buildView, which reads setup for every widget.
        loadSetup();
        ((ScrollView)findViewById(R.id.parent)).addView(buildView());
    } //onCreate

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setup, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Menu entries are addressed by index in R.menu.setup. Index 1 is shown only when canComment
     * allows it, and index 2 only when canAddImage allows it.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.getItem(1).setVisible(canComment());
        menu.getItem(2).setVisible(canAddImage());
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * A stored setup is never overwritten: its edited values go into a new row whose parent is the
     * old id, and the comment dialog then closes the screen. A new setup is filled in place, named
     * from the name field, inserted, and the screen finishes.
     */
    protected void saveSetup() {
        if(setup.getId() >= 0) {

            //existing setup - store the edited values as a new revision

            Setup tmpSetup = new Setup();
            // Values are gathered into a temporary Setup and then copied onto the loaded one
            // before its ids and date are adjusted.
            fillSetup(tmpSetup);

            setup.copyFrom(tmpSetup, true);        //update values
            setup.setParentId(setup.getId());      //edited setup now becames parent
            setup.setDate(new Date().getTime());   //date it is changed
            setup.setName(null);

            // The dialog gets setup.getId() as read after the insert. If the insert fails, control
            // falls through to finish without the dialog.
            if(SetupDatabase.getDatabase(this).insertSetup(setup, true)) {
                AddCommentDialog.newInstance(setup.getId()).show(getSupportFragmentManager(), null);
                return; //open dialog to add comment if any
            }
        } else {
            fillSetup(setup);

            // just save this setup with values
            setup.setName(name.getValue());
            SetupDatabase.getDatabase(this).insertSetup(setup, false);
        }
        // Reached for new setups and for revision inserts that failed.
        finish();
    }

    /**
     * Allows at most 5 images: with 4 pages the item stays visible, with 5 it is hidden. Returns
     * false whenever no strip exists.
     */
    protected boolean canAddImage() {
        return changeImages != null && changeImages.getPageCount() < 5;
    }

    /**
     * Only stored setups can take comments.
     */
    protected boolean canComment() {
        return setup.getId() >= 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_addsetup) {
            saveSetup();
            return true;
        } else if(id == R.id.action_history) {
            // History opens the revision list and finishes this screen, so going back does not
            // return to this form.
            Intent intent = new Intent(this, SetupChangesListActivity.class);
            intent.putExtra("EXTRA_SETUP", setup.getId());
            intent.putExtra("EXTRA_SETUPNAME", setup.getName());

            startActivity(intent);
            finish();
            return true;
        } else if(id == R.id.action_addimage) {
            addImage();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The private preference CONFIG_ADDSETUPIMAGE chooses the source. 0 or unset goes straight to
     * the device picker; any other value shows AddImageDialog, which also allows typing an
     * address.
     */
    protected void addImage() {
        SharedPreferences prefs = getSharedPreferences("RCSETUPCONFIG", MODE_PRIVATE);
        boolean cfg = prefs.getInt("CONFIG_ADDSETUPIMAGE", 0) == 0;
        if(cfg)
            pickImageFromDevice();
        else
            AddImageDialog.newInstance(setup.getId()).show(getSupportFragmentManager(), null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshComments();
    }

    /**
     * Starts a chooser for any openable image. Request code 19 matches the case in
     * onActivityResult. If no app can handle the intent, the exception is swallowed and nothing
     * happens.
     */
    protected void pickImageFromDevice() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(Intent.createChooser(intent, null),
                    19);
        } catch(ActivityNotFoundException ex){}
    }

    /**
     * Registered the first time the calculator is launched; later launches reuse the same
     * receiver. Each matching broadcast overwrites csRatio, both fdrRatio halves, spur, pinion and
     * gears from its string extras.
     */
    protected void registerCscalcReceiver() {
        if(cscalcReceiver == null) {
            cscalcReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String val = intent.getStringExtra("CSCALC_EXTRA_CS");
                    csRatio.setValue(val);

                    val = intent.getStringExtra("CSCALC_EXTRA_FDRFRONT");
                    fdrRatio.setFrontValue(val);
                    val = intent.getStringExtra("CSCALC_EXTRA_FDRREAR");
                    fdrRatio.setRearValue(val);

                    val = intent.getStringExtra("CSCALC_EXTRA_SPUR");
                    spur.setValue(val);
                    val = intent.getStringExtra("CSCALC_EXTRA_PINION");
                    pinion.setValue(val);
                    val = intent.getStringExtra("CSCALC_EXTRA_GEARS");
                    gears.setValue(val);
                }
            };

            registerReceiver(cscalcReceiver, new IntentFilter("com.cscalc.GEARS"));
        }
    }

    /**
     * Nulling the field after unregistering lets a later register call work again and makes
     * repeated calls do nothing.
     */
    protected void unregisterCscalcReceiver() {
        if(cscalcReceiver != null) {
            unregisterReceiver(cscalcReceiver);
            cscalcReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver so it does not outlive the activity.
        unregisterCscalcReceiver();
        super.onDestroy();
    }

    /**
     * Handles the device picker's result: the returned Uri is resolved to a file path, stored as
     * an image of this setup and shown in the strip.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch(requestCode) {
            case 19:
                if(resultCode == RESULT_OK) {
                    //worked, intent contains the Uri
                    try {
                        Uri imageUri = intent.getData();
                        String path = SetupDatabase.getImagePath(SetupActivity.this, imageUri);
                        CachedImage img = new CachedImage(-1, setup.getId(), new Date().getTime(), null, path);
                        // A null path skips saveImage. The break inside this block leaves the
                        // switch before the error toast.
                        if(path != null && SetupDatabase.getDatabase(SetupActivity.this).saveImage(img, SetupDatabase.getImageDir(SetupActivity.this))) {
                            attachChange(img);
                            break;
                        }
                    } catch(Exception e){}
                    // Reached only when the picked image was not saved and attached.
                    Toast.makeText(this, R.string.addimageerror, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}  //SetupActivity
