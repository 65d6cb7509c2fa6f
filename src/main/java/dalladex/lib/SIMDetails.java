/*
 * Holds one snapshot of a phone's SIM, carrier, network and APN readings in private fields. All of
 * them are set together through the 27-argument constructor. Every field has a getter, and only
 * APNList and hasSIM can be changed afterwards through setters. The empty constructor leaves ints
 * at 0, booleans false and references null, so such an object reports no SIM and no carrier data
 * until the setters are called.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.util.List;

@Keep
public class SIMDetails {
    /**
     * Int codes are stored exactly as passed; the class does not check them against any range or
     * set of known values.
     */
    private int phoneType;
    private int simState;
    @Nullable
    private String simSerialNumber;
    private int simCarrierId;
    @Nullable
    private String simCarrierIdName;
    private int simSpecificCarrierId;
    @Nullable
    private String simOperator;
    @Nullable
    private String simOperatorName;
    @Nullable
    private String networkOperator;
    @Nullable
    private String networkOperatorName;
    @Nullable
    private String networkCountryIso;
    private boolean isDataEnabled;
    private boolean isDataRoamingEnabled;
    private int dataNetworkType;
    private boolean isSmsCapable;
    @Nullable
    private String line1Number;
    private int carrierIdFromSimMccMnc;
    private int cardIdForDefaultEuicc;
    private int uiccCardsInfoCardId;
    @Nullable
    private String uiccCardsInfoEid;
    @Nullable
    private String uiccCardsInfoIccId;
    /**
     * The constructor stores the caller's list reference rather than a copy, so later changes the
     * caller makes to that list show through getAPNList.
     */
    @Nullable
    private List<APNConfig> APNList;
    @Nullable
    private APNConfig preferredAPN;
    @Nullable
    private APNConfig currentAPN;
    @Nullable
    private String mcc;
    @Nullable
    private String mnc;
    /**
     * Starts false. With the empty constructor, an object reports no SIM until setHasSIM(true).
     */
    private boolean hasSIM = false;

    public SIMDetails(int phoneType, int simState, @Nullable String simSerialNumber, int simCarrierId, @Nullable String simCarrierIdName, int simSpecificCarrierId, @Nullable String simOperator, @Nullable String simOperatorName, @Nullable String networkOperator, @Nullable String networkOperatorName, @Nullable String networkCountryIso, boolean isDataEnabled, boolean isDataRoamingEnabled, int dataNetworkType, boolean isSmsCapable, @Nullable String line1Number, int carrierIdFromSimMccMnc, int cardIdForDefaultEuicc, int uiccCardsInfoCardId, @Nullable String uiccCardsInfoEid, @Nullable String uiccCardsInfoIccId, @Nullable List<APNConfig> APNList, @Nullable APNConfig preferredAPN, @Nullable APNConfig currentAPN, @Nullable String mcc, @Nullable String mnc, boolean hasSIM) {
        this.phoneType = phoneType;
        this.simState = simState;
        this.simSerialNumber = simSerialNumber;
        this.simCarrierId = simCarrierId;
        this.simCarrierIdName = simCarrierIdName;
        this.simSpecificCarrierId = simSpecificCarrierId;
        this.simOperator = simOperator;
        this.simOperatorName = simOperatorName;
        this.networkOperator = networkOperator;
        this.networkOperatorName = networkOperatorName;
        this.networkCountryIso = networkCountryIso;
        this.isDataEnabled = isDataEnabled;
        this.isDataRoamingEnabled = isDataRoamingEnabled;
        this.dataNetworkType = dataNetworkType;
        this.isSmsCapable = isSmsCapable;
        this.line1Number = line1Number;
        this.carrierIdFromSimMccMnc = carrierIdFromSimMccMnc;
        this.cardIdForDefaultEuicc = cardIdForDefaultEuicc;
        this.uiccCardsInfoCardId = uiccCardsInfoCardId;
        this.uiccCardsInfoEid = uiccCardsInfoEid;
        this.uiccCardsInfoIccId = uiccCardsInfoIccId;
        this.APNList = APNList;
        this.preferredAPN = preferredAPN;
        this.currentAPN = currentAPN;
        this.mcc = mcc;
        this.mnc = mnc;
        this.hasSIM = hasSIM;
    }

    /**
     * Leaves every field at its default. setAPNList and setHasSIM are the only methods here that
     * can change anything afterwards.
     */
    public SIMDetails() {
    }

    @Nullable
    public List<APNConfig> getAPNList() {
        // Returns the stored list itself, not a copy, so a caller that edits it changes this
        // object. The result is null when no list was given.
        return APNList;
    }

    public int getCardIdForDefaultEuicc() {
        return cardIdForDefaultEuicc;
    }

    public int getCarrierIdFromSimMccMnc() {
        return carrierIdFromSimMccMnc;
    }

    /**
     * currentAPN and preferredAPN are separate fields. Either may be null on its own, whatever
     * APNList holds.
     */
    @Nullable
    public APNConfig getCurrentAPN() {
        return currentAPN;
    }

    public int getDataNetworkType() {
        return dataNetworkType;
    }

    @Nullable
    public String getLine1Number() {
        return line1Number;
    }

    @Nullable
    public String getMcc() {
        return mcc;
    }

    @Nullable
    public String getMnc() {
        return mnc;
    }

    @Nullable
    public String getNetworkCountryIso() {
        return networkCountryIso;
    }

    @Nullable
    public String getNetworkOperator() {
        return networkOperator;
    }

    @Nullable
    public String getNetworkOperatorName() {
        return networkOperatorName;
    }

    public int getPhoneType() {
        return phoneType;
    }

    @Nullable
    public APNConfig getPreferredAPN() {
        return preferredAPN;
    }

    public int getSimCarrierId() {
        return simCarrierId;
    }

    @Nullable
    public String getSimCarrierIdName() {
        return simCarrierIdName;
    }

    @Nullable
    public String getSimOperator() {
        return simOperator;
    }

    @Nullable
    public String getSimOperatorName() {
        return simOperatorName;
    }

    @Nullable
    public String getSimSerialNumber() {
        return simSerialNumber;
    }

    public int getSimSpecificCarrierId() {
        return simSpecificCarrierId;
    }

    public int getSimState() {
        return simState;
    }

    public int getUiccCardsInfoCardId() {
        return uiccCardsInfoCardId;
    }

    @Nullable
    public String getUiccCardsInfoEid() {
        return uiccCardsInfoEid;
    }

    @Nullable
    public String getUiccCardsInfoIccId() {
        return uiccCardsInfoIccId;
    }

    public boolean isDataEnabled() {
        return isDataEnabled;
    }

    public boolean isDataRoamingEnabled() {
        return isDataRoamingEnabled;
    }

    /**
     * Returns the stored flag as set. Nothing here derives it from simState or from the other
     * fields.
     */
    public boolean isHasSIM() {
        return hasSIM;
    }

    public boolean isSmsCapable() {
        return isSmsCapable;
    }

    /**
     * Replaces only the list reference, null allowed. preferredAPN and currentAPN keep their
     * values and may then refer to entries that are not in the new list.
     */
    public void setAPNList(@Nullable List<APNConfig> APNList) {
        this.APNList = APNList;
    }

    /**
     * Changes only this flag, so hasSIM can be false while the carrier and network fields still
     * hold values.
     */
    public void setHasSIM(boolean hasSIM) {
        this.hasSIM = hasSIM;
    }
}
