/*
 * Opens one stored revision for in-place editing. loadSetup fetches it by setup id and change id,
 * and saveSetup updates that same row instead of inserting a new one, then flags a reload and
 * closes. Comments, image adding and the image strip are switched off through the base class
 * hooks.
 */
package ru.velrevan.rcsetup;

public class SetupChangesActivity extends SetupActivity {

    @Override
    protected void loadSetup() {
        setTitle(getIntent().getStringExtra("EXTRA_SETUPNAME"));

        int setupid = getIntent().getIntExtra("EXTRA_SETUP", -1);
        int changeid = getIntent().getIntExtra("EXTRA_SETUPCHANGE", -1);
        if(setupid >= 0) {
            setup = SetupDatabase.getDatabase(this).findSetup(setupid, changeid, true);
        }
    }

    @Override
    protected int getSetupId() {
        return setup.getId();
    }

    @Override
    protected int getNameRes() {
        return R.string.setupname;
    }

    @Override
    protected void saveSetup() {
        // if parent < 0 just save this setup with values
        if(setup.getParentId() != -1) {

            Setup setupTmp = new Setup();
            fillSetup(setupTmp);

            Setup copy = new Setup(setup);
            copy.copyFrom(setupTmp, true);//update values
            copy.setId(setup.getId());
            copy.setParentId(setup.getParentId());

            copy.setDate(setup.getDate());   //keep old date
            copy.setChassisId(setup.getChassisId());
            copy.setName(null);
            setup = copy;
        } else
            fillSetup(setup);

        SetupDatabase.getDatabase(this).updateSetup(setup);
        SetupDatabase.setReloadPending(true);
        finish();
    }

    @Override
    protected boolean canComment() {
        return false;
    }

    @Override
    protected boolean canAddImage() {
        return false;
    }

    @Override
    protected boolean hasImageStrip() {
        return false;
    }
}
