/*
 * Holds one rcsetup row in memory and rebuilds a setup's state from its revisions. The Cursor
 * constructor reads a joined rcsetup and chassis row by column index. findSetup in SetupDatabase
 * builds one Setup per row, keeps the first as the running state and folds each later row into it
 * with copyFrom(…, false), so only non-null revision values overwrite. Before it folds in the
 * requested revision, it can snapshot the running state with the copy constructor and keep that as
 * previousSetup. toValues reads the getters back into named table columns when a setup is saved.
 */
package ru.velrevan.rcsetup;

import android.database.Cursor;

/**
 * One row of table rcsetup: a base setup (parent -1) or a revision of one (parent is the base
 * setup's id), with one text value per value column; null means no value.
 */
public class Setup {

    /**
     * Stays -1 until the row is stored. insertSetup writes the id it reads back after the insert
     * when setId is true, and findSetup overwrites it with the revision id it stopped at.
     * updateSetup picks its target row by this value.
     */
    private int id;
    /**
     * Written to the baseid column by toValues. -1 marks a base setup, and getLastSetup and
     * getSetupsForChassis rely on that to tell base rows from revisions.
     */
    private int parentId;
    private String name;
    /**
     * Milliseconds since the epoch, as formatDate reads it. It is stored as datetime, which orders
     * the rows findSetup folds together, so the row with the smallest date becomes the starting
     * state.
     */
    private long date;
    private int chassisId;
    /**
     * Filled only by the Cursor constructor from the chassis table. toValues doesn't write it, so
     * setting it never changes the stored chassis.
     */
    private String chassisName;
    /**
     * The copy constructor doesn't copy this, so a snapshot carries no history of its own.
     */
    private Setup previousSetup;

    // value columns, in table order
    private String driveType, csRatio, fdrFront, fdrRear, spur, pinion, gears, wheelbase, turnAngle,
            castor, kpi, body, mods, damperFront, damperRear, springFront, springRear, oilFront,
            oilRear, ringTurnFront, ringTurnRear, mountHolesFront, mountHolesRear, clearanceFront,
            clearanceRear, dropFront, dropRear, stabFront, stabRear, tyresFront, tyresRear,
            rimFront, rimRear, camberFront, camberRear, toeFront, toeRear, axleFront, axleRear,
            shaftFront, shaftRear, esc, servo, appa, esettings, akkerman, weights, scrubRadius,
            lowerArmFront, lowerArmRear, upperArmFront, upperArmRear, knuckleFront, knuckleRear,
            gaugeFront, gaugeRear, hubFront, hubRear, steering, hopupParts, gyro;

    /**
     * An unsaved base setup: chassisId and date stay 0 and every value column is null.
     * getLastSetup returns one when a chassis has no setups.
     */
    public Setup() {
        id = -1;
        parentId = -1;
    }

    /**
     * Reads the current row of "SELECT * FROM rcsetup r, chassis c" by index, since id and title
     * are ambiguous there: rcsetup columns 0-65 in table order, then chassis id and title.
     */
    public Setup(Cursor c) {
        // Index 0 is rcsetup.id. The chassis table's own id at index 66 is skipped, because the
        // join condition c.id = r.chassis makes it equal to column 1.
        id = c.getInt(0);
        chassisId = c.getInt(1);
        name = c.getString(2);
        date = c.getLong(3);
        // Columns 4 to 64 are the value columns in the order onCreate declares them. A new value
        // column therefore needs a field, a line here, a line in copyFrom and a line in toValues.
        driveType = c.getString(4);
        csRatio = c.getString(5);
        fdrFront = c.getString(6);
        fdrRear = c.getString(7);
        spur = c.getString(8);
        pinion = c.getString(9);
        gears = c.getString(10);
        wheelbase = c.getString(11);
        turnAngle = c.getString(12);
        castor = c.getString(13);
        kpi = c.getString(14);
        body = c.getString(15);
        mods = c.getString(16);
        damperFront = c.getString(17);
        damperRear = c.getString(18);
        springFront = c.getString(19);
        springRear = c.getString(20);
        oilFront = c.getString(21);
        oilRear = c.getString(22);
        ringTurnFront = c.getString(23);
        ringTurnRear = c.getString(24);
        mountHolesFront = c.getString(25);
        mountHolesRear = c.getString(26);
        clearanceFront = c.getString(27);
        clearanceRear = c.getString(28);
        dropFront = c.getString(29);
        dropRear = c.getString(30);
        stabFront = c.getString(31);
        stabRear = c.getString(32);
        tyresFront = c.getString(33);
        tyresRear = c.getString(34);
        rimFront = c.getString(35);
        rimRear = c.getString(36);
        camberFront = c.getString(37);
        camberRear = c.getString(38);
        toeFront = c.getString(39);
        toeRear = c.getString(40);
        axleFront = c.getString(41);
        axleRear = c.getString(42);
        shaftFront = c.getString(43);
        shaftRear = c.getString(44);
        esc = c.getString(45);
        servo = c.getString(46);
        appa = c.getString(47);
        esettings = c.getString(48);
        akkerman = c.getString(49);
        weights = c.getString(50);
        scrubRadius = c.getString(51);
        lowerArmFront = c.getString(52);
        lowerArmRear = c.getString(53);
        upperArmFront = c.getString(54);
        upperArmRear = c.getString(55);
        knuckleFront = c.getString(56);
        knuckleRear = c.getString(57);
        gaugeFront = c.getString(58);
        gaugeRear = c.getString(59);
        hubFront = c.getString(60);
        hubRear = c.getString(61);
        steering = c.getString(62);
        hopupParts = c.getString(63);
        gyro = c.getString(64);
        // baseid sits at index 65. Indexes 65 and 67 hold only while no column sits between gyro
        // and baseid in rcsetup, and while chassis follows with id and then title.
        parentId = c.getInt(65);
        // Index 67 is chassis.title, the last column of the joined row.
        chassisName = c.getString(67);
    }

    /**
     * Copies the identity fields, then copies every value column, nulls included, through copyFrom
     * with all set to true. previousSetup is left null. findSetup uses this to freeze the running
     * state before it applies the requested revision. The fields hold immutable Strings, so
     * folding more values into the original later doesn't alter the snapshot.
     */
    public Setup(Setup other) {
        id = other.id;
        parentId = other.parentId;
        name = other.name;
        date = other.date;
        chassisId = other.chassisId;
        chassisName = other.chassisName;
        copyFrom(other, true);
    }

    /**
     * Copies the value columns of other, not its id, parent, name, date or chassis. With all false
     * a null value of other keeps this one's value, so a null in a revision row changes nothing.
     */
    public void copyFrom(Setup other, boolean all) {
        // Example with all false: this has spur "84" and other has spur null, so spur stays "84",
        // while other's pinion "21" replaces this one's pinion. With all true, spur would become
        // null.
        driveType = pick(driveType, other.driveType, all);
        csRatio = pick(csRatio, other.csRatio, all);
        fdrFront = pick(fdrFront, other.fdrFront, all);
        fdrRear = pick(fdrRear, other.fdrRear, all);
        spur = pick(spur, other.spur, all);
        pinion = pick(pinion, other.pinion, all);
        gears = pick(gears, other.gears, all);
        wheelbase = pick(wheelbase, other.wheelbase, all);
        turnAngle = pick(turnAngle, other.turnAngle, all);
        castor = pick(castor, other.castor, all);
        kpi = pick(kpi, other.kpi, all);
        body = pick(body, other.body, all);
        mods = pick(mods, other.mods, all);
        damperFront = pick(damperFront, other.damperFront, all);
        damperRear = pick(damperRear, other.damperRear, all);
        springFront = pick(springFront, other.springFront, all);
        springRear = pick(springRear, other.springRear, all);
        oilFront = pick(oilFront, other.oilFront, all);
        oilRear = pick(oilRear, other.oilRear, all);
        ringTurnFront = pick(ringTurnFront, other.ringTurnFront, all);
        ringTurnRear = pick(ringTurnRear, other.ringTurnRear, all);
        mountHolesFront = pick(mountHolesFront, other.mountHolesFront, all);
        mountHolesRear = pick(mountHolesRear, other.mountHolesRear, all);
        clearanceFront = pick(clearanceFront, other.clearanceFront, all);
        clearanceRear = pick(clearanceRear, other.clearanceRear, all);
        dropFront = pick(dropFront, other.dropFront, all);
        dropRear = pick(dropRear, other.dropRear, all);
        stabFront = pick(stabFront, other.stabFront, all);
        stabRear = pick(stabRear, other.stabRear, all);
        tyresFront = pick(tyresFront, other.tyresFront, all);
        tyresRear = pick(tyresRear, other.tyresRear, all);
        rimFront = pick(rimFront, other.rimFront, all);
        rimRear = pick(rimRear, other.rimRear, all);
        camberFront = pick(camberFront, other.camberFront, all);
        camberRear = pick(camberRear, other.camberRear, all);
        toeFront = pick(toeFront, other.toeFront, all);
        toeRear = pick(toeRear, other.toeRear, all);
        axleFront = pick(axleFront, other.axleFront, all);
        axleRear = pick(axleRear, other.axleRear, all);
        shaftFront = pick(shaftFront, other.shaftFront, all);
        shaftRear = pick(shaftRear, other.shaftRear, all);
        esc = pick(esc, other.esc, all);
        servo = pick(servo, other.servo, all);
        appa = pick(appa, other.appa, all);
        esettings = pick(esettings, other.esettings, all);
        akkerman = pick(akkerman, other.akkerman, all);
        weights = pick(weights, other.weights, all);
        scrubRadius = pick(scrubRadius, other.scrubRadius, all);
        lowerArmFront = pick(lowerArmFront, other.lowerArmFront, all);
        lowerArmRear = pick(lowerArmRear, other.lowerArmRear, all);
        upperArmFront = pick(upperArmFront, other.upperArmFront, all);
        upperArmRear = pick(upperArmRear, other.upperArmRear, all);
        knuckleFront = pick(knuckleFront, other.knuckleFront, all);
        knuckleRear = pick(knuckleRear, other.knuckleRear, all);
        gaugeFront = pick(gaugeFront, other.gaugeFront, all);
        gaugeRear = pick(gaugeRear, other.gaugeRear, all);
        hubFront = pick(hubFront, other.hubFront, all);
        hubRear = pick(hubRear, other.hubRear, all);
        steering = pick(steering, other.steering, all);
        hopupParts = pick(hopupParts, other.hopupParts, all);
        gyro = pick(gyro, other.gyro, all);
    }

    /**
     * Returns otherValue when all is true or otherValue is non-null; otherwise it returns value.
     * pick("A", null, false) gives "A", pick("A", null, true) gives null, and pick("A", "B",
     * false) gives "B".
     */
    private static String pick(String value, String otherValue, boolean all) {
        return (all || otherValue != null) ? otherValue : value;
    }

    public int getId() { return id; }
    /**
     * A changed id redirects updateSetup, since it builds its where clause from getId.
     */
    public void setId(int id) { this.id = id; }

    public int getParentId() { return parentId; }
    /**
     * Setting a base id makes the setup a revision of that base once it is saved, since toValues
     * stores this value as baseid.
     */
    public void setParentId(int parentId) { this.parentId = parentId; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public long getDate() { return date; }
    /**
     * findSetup copies the requested revision's date onto the folded state, so its result carries
     * the time of the revision it stopped at, not the base row's time.
     */
    public void setDate(long date) { this.date = date; }

    public int getChassisId() { return chassisId; }
    /**
     * toValues stores this as the chassis column, and getLastSetup and getSetupsForChassis select
     * rows by it.
     */
    public void setChassisId(int chassisId) { this.chassisId = chassisId; }

    public String getChassisName() { return chassisName; }
    public void setChassisName(String chassisName) { this.chassisName = chassisName; }

    /** The state before this revision, set by findSetup when it tracks history; otherwise null. */
    public Setup getPreviousSetup() { return previousSetup; }
    /**
     * Stores the reference as given. findSetup always passes a fresh copy made by the copy
     * constructor.
     */
    public void setPreviousSetup(Setup previousSetup) { this.previousSetup = previousSetup; }

    /**
     * Each value getter returns null where neither the base row nor any folded revision holds a
     * value. toValues writes such nulls back as SQL NULL.
     */
    public String getDriveType() { return driveType; }
    public void setDriveType(String driveType) { this.driveType = driveType; }

    public String getCsRatio() { return csRatio; }
    public void setCsRatio(String csRatio) { this.csRatio = csRatio; }

    public String getFdrFront() { return fdrFront; }
    public void setFdrFront(String fdrFront) { this.fdrFront = fdrFront; }

    public String getFdrRear() { return fdrRear; }
    public void setFdrRear(String fdrRear) { this.fdrRear = fdrRear; }

    public String getSpur() { return spur; }
    public void setSpur(String spur) { this.spur = spur; }

    public String getPinion() { return pinion; }
    public void setPinion(String pinion) { this.pinion = pinion; }

    public String getGears() { return gears; }
    public void setGears(String gears) { this.gears = gears; }

    public String getWheelbase() { return wheelbase; }
    public void setWheelbase(String wheelbase) { this.wheelbase = wheelbase; }

    public String getTurnAngle() { return turnAngle; }
    public void setTurnAngle(String turnAngle) { this.turnAngle = turnAngle; }

    public String getCastor() { return castor; }
    public void setCastor(String castor) { this.castor = castor; }

    public String getKpi() { return kpi; }
    public void setKpi(String kpi) { this.kpi = kpi; }

    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }

    public String getMods() { return mods; }
    public void setMods(String mods) { this.mods = mods; }

    /**
     * Front and rear are separate columns, so a revision with only one side set changes that side
     * and keeps the other through copyFrom.
     */
    public String getDamperFront() { return damperFront; }
    public void setDamperFront(String damperFront) { this.damperFront = damperFront; }

    public String getDamperRear() { return damperRear; }
    public void setDamperRear(String damperRear) { this.damperRear = damperRear; }

    public String getSpringFront() { return springFront; }
    public void setSpringFront(String springFront) { this.springFront = springFront; }

    public String getSpringRear() { return springRear; }
    public void setSpringRear(String springRear) { this.springRear = springRear; }

    public String getOilFront() { return oilFront; }
    public void setOilFront(String oilFront) { this.oilFront = oilFront; }

    public String getOilRear() { return oilRear; }
    public void setOilRear(String oilRear) { this.oilRear = oilRear; }

    public String getRingTurnFront() { return ringTurnFront; }
    public void setRingTurnFront(String ringTurnFront) { this.ringTurnFront = ringTurnFront; }

    public String getRingTurnRear() { return ringTurnRear; }
    public void setRingTurnRear(String ringTurnRear) { this.ringTurnRear = ringTurnRear; }

    public String getMountHolesFront() { return mountHolesFront; }
    public void setMountHolesFront(String mountHolesFront) { this.mountHolesFront = mountHolesFront; }

    public String getMountHolesRear() { return mountHolesRear; }
    public void setMountHolesRear(String mountHolesRear) { this.mountHolesRear = mountHolesRear; }

    public String getClearanceFront() { return clearanceFront; }
    public void setClearanceFront(String clearanceFront) { this.clearanceFront = clearanceFront; }

    public String getClearanceRear() { return clearanceRear; }
    public void setClearanceRear(String clearanceRear) { this.clearanceRear = clearanceRear; }

    public String getDropFront() { return dropFront; }
    public void setDropFront(String dropFront) { this.dropFront = dropFront; }

    public String getDropRear() { return dropRear; }
    public void setDropRear(String dropRear) { this.dropRear = dropRear; }

    public String getStabFront() { return stabFront; }
    public void setStabFront(String stabFront) { this.stabFront = stabFront; }

    public String getStabRear() { return stabRear; }
    public void setStabRear(String stabRear) { this.stabRear = stabRear; }

    public String getTyresFront() { return tyresFront; }
    public void setTyresFront(String tyresFront) { this.tyresFront = tyresFront; }

    public String getTyresRear() { return tyresRear; }
    public void setTyresRear(String tyresRear) { this.tyresRear = tyresRear; }

    public String getRimFront() { return rimFront; }
    public void setRimFront(String rimFront) { this.rimFront = rimFront; }

    public String getRimRear() { return rimRear; }
    public void setRimRear(String rimRear) { this.rimRear = rimRear; }

    public String getCamberFront() { return camberFront; }
    public void setCamberFront(String camberFront) { this.camberFront = camberFront; }

    public String getCamberRear() { return camberRear; }
    public void setCamberRear(String camberRear) { this.camberRear = camberRear; }

    public String getToeFront() { return toeFront; }
    public void setToeFront(String toeFront) { this.toeFront = toeFront; }

    public String getToeRear() { return toeRear; }
    public void setToeRear(String toeRear) { this.toeRear = toeRear; }

    public String getAxleFront() { return axleFront; }
    public void setAxleFront(String axleFront) { this.axleFront = axleFront; }

    public String getAxleRear() { return axleRear; }
    public void setAxleRear(String axleRear) { this.axleRear = axleRear; }

    public String getShaftFront() { return shaftFront; }
    public void setShaftFront(String shaftFront) { this.shaftFront = shaftFront; }

    public String getShaftRear() { return shaftRear; }
    public void setShaftRear(String shaftRear) { this.shaftRear = shaftRear; }

    public String getEsc() { return esc; }
    public void setEsc(String esc) { this.esc = esc; }

    public String getServo() { return servo; }
    public void setServo(String servo) { this.servo = servo; }

    public String getAppa() { return appa; }
    public void setAppa(String appa) { this.appa = appa; }

    public String getEsettings() { return esettings; }
    public void setEsettings(String esettings) { this.esettings = esettings; }

    public String getAkkerman() { return akkerman; }
    public void setAkkerman(String akkerman) { this.akkerman = akkerman; }

    public String getWeights() { return weights; }
    public void setWeights(String weights) { this.weights = weights; }

    public String getScrubRadius() { return scrubRadius; }
    public void setScrubRadius(String scrubRadius) { this.scrubRadius = scrubRadius; }

    public String getLowerArmFront() { return lowerArmFront; }
    public void setLowerArmFront(String lowerArmFront) { this.lowerArmFront = lowerArmFront; }

    public String getLowerArmRear() { return lowerArmRear; }
    public void setLowerArmRear(String lowerArmRear) { this.lowerArmRear = lowerArmRear; }

    public String getUpperArmFront() { return upperArmFront; }
    public void setUpperArmFront(String upperArmFront) { this.upperArmFront = upperArmFront; }

    public String getUpperArmRear() { return upperArmRear; }
    public void setUpperArmRear(String upperArmRear) { this.upperArmRear = upperArmRear; }

    public String getKnuckleFront() { return knuckleFront; }
    public void setKnuckleFront(String knuckleFront) { this.knuckleFront = knuckleFront; }

    public String getKnuckleRear() { return knuckleRear; }
    public void setKnuckleRear(String knuckleRear) { this.knuckleRear = knuckleRear; }

    public String getGaugeFront() { return gaugeFront; }
    public void setGaugeFront(String gaugeFront) { this.gaugeFront = gaugeFront; }

    public String getGaugeRear() { return gaugeRear; }
    public void setGaugeRear(String gaugeRear) { this.gaugeRear = gaugeRear; }

    public String getHubFront() { return hubFront; }
    public void setHubFront(String hubFront) { this.hubFront = hubFront; }

    public String getHubRear() { return hubRear; }
    public void setHubRear(String hubRear) { this.hubRear = hubRear; }

    public String getSteering() { return steering; }
    public void setSteering(String steering) { this.steering = steering; }

    public String getHopupParts() { return hopupParts; }
    public void setHopupParts(String hopupParts) { this.hopupParts = hopupParts; }

    /**
     * gyro is the last value column, at cursor index 64, just before baseid.
     */
    public String getGyro() { return gyro; }
    public void setGyro(String gyro) { this.gyro = gyro; }
}
