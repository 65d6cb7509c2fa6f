/*
 * Holds one access point setting that Room keeps as a row of the apn_config table and Jackson
 * reads from and writes to JSON, skipping unknown keys. Jackson builds instances through the
 * four-argument constructor and fills the other fields afterwards. Identity rests only on apn, mcc
 * and mnc, which have no setters here, so equals and hashCode stay fixed once an object is built.
 * toString renders the object as JSON without its null fields.
 */
package dalladex.lib;

import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
@Entity(tableName = "apn_config")
public class APNConfig {

    /**
     * Not taken by the constructor, so it stays null until setNumeric runs, whether called
     * directly or by Jackson for a numeric key.
     */
    @ColumnInfo(name = "numeric")
    private String numeric;

    @ColumnInfo(name = "name")
    private String name;

    @ColumnInfo(name = "apn")
    private String apn;

    @Nullable
    @ColumnInfo(name = "user")
    private String user;

    @Nullable
    @ColumnInfo(name = "server")
    private String server;

    @Nullable
    @ColumnInfo(name = "password")
    private String password;

    @ColumnInfo(name = "proxy")
    @Nullable
    private String proxy;

    @Nullable
    @ColumnInfo(name = "port")
    private String port;

    @Nullable
    @ColumnInfo(name = "protocol")
    private String protocol;

    @Nullable
    @ColumnInfo(name = "roaming_protocol")
    @JsonProperty("roaming_protocol")
    private String roaming_protocol;

    /**
     * Boxed so that an unset value stays null, apart from false; isCurrent hands back that null as
     * is, so callers must check it before unboxing or a NullPointerException follows.
     */
    @Nullable
    @ColumnInfo(name = "current")
    private Boolean current;

    @Nullable
    @ColumnInfo(name = "bearer")
    private Integer bearer;

    /**
     * A primitive, so it is 0 unless set, and toString always writes it because leaving out null
     * values cannot drop a primitive.
     */
    @ColumnInfo(name = "authtype")
    private int authtype;

    @ColumnInfo(name = "mcc")
    private String mcc;

    @ColumnInfo(name = "mnc")
    private String mnc;

    @Nullable
    @ColumnInfo(name = "mmsc")
    private String mmsc;

    /**
     * The field name differs from its stored name: both the column and the JSON property are
     * mms_proxy.
     */
    @Nullable
    @ColumnInfo(name = "mms_proxy")
    @JsonProperty("mms_proxy")
    private String mmsproxy;

    @Nullable
    @ColumnInfo(name = "mms_port")
    @JsonProperty("mms_port")
    private String mmsport;

    @Nullable
    @ColumnInfo(name = "mvno_type")
    @JsonProperty("mvno_type")
    private String MVNOType;

    @Nullable
    @ColumnInfo(name = "mvno_match_data")
    @JsonProperty("mvno_match_data")
    private String MVNOMatchData;

    @Nullable
    @ColumnInfo(name = "type")
    private String type;

    /**
     * Boxed Long so an absent sub_id stays null rather than becoming 0.
     */
    @Nullable
    @ColumnInfo(name = "sub_id")
    @JsonProperty("sub_id")
    private Long subscriptionId;

    @Nullable
    @ColumnInfo(name = "carrier_id")
    @JsonProperty("carrier_id")
    private String carrierId;

    @Nullable
    @ColumnInfo(name = "carrier_enabled")
    @JsonProperty("carrier_enabled")
    private Boolean carrierEnabled;

    @Nullable
    @ColumnInfo(name = "network_type_bitmask")
    @JsonProperty("network_type_bitmask")
    private Integer networkTypeBitmask;

    @Nullable
    @ColumnInfo(name = "bearer_bitmask")
    @JsonProperty("bearer_bitmask")
    private Integer bearerBitmask;

    /**
     * The constructor sets it to -1, so it reads -1 until setRow_id or a row_id JSON key gives
     * another value; equals and hashCode ignore it.
     */
    @ColumnInfo(name = "row_id")
    @JsonProperty("row_id")
    private int row_id;

    /**
     * Jackson calls this constructor with the name, apn, mcc and mnc JSON values, passing null for
     * any of those keys the input lacks; row_id becomes -1 and the other fields keep their
     * defaults until a setter runs.
     */
    @JsonCreator
    public APNConfig(@JsonProperty("name") String name,
            @JsonProperty("apn") String apn,
            @JsonProperty("mcc") String mcc,
            @JsonProperty("mnc") String mnc) {
        this.name = name;
        this.apn = apn;
        this.mcc = mcc;
        this.mnc = mnc;

        this.row_id = -1;
    }

    /**
     * Compares only apn, mcc and mnc with Objects.equals, so two nulls match; for example two
     * configs with apn "a", mcc "1" and mnc "2" are equal even when their names and row_id values
     * differ. The instanceof test also lets a subclass instance equal an APNConfig.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof APNConfig))
            return false;
        APNConfig apnConfig = (APNConfig) o;
        return Objects.equals(getApn(), apnConfig.getApn())
                && Objects.equals(getMcc(), apnConfig.getMcc())
                && Objects.equals(getMnc(), apnConfig.getMnc());
    }

    /**
     * Builds a new ObjectMapper on every call; on a JsonProcessingException the stack trace is
     * printed and null is returned, which is why the result is marked Nullable.
     */
    @Nullable
    @Override
    public String toString() {
        ObjectMapper objectMapper = new ObjectMapper();
        // Leaves out properties whose value is null, so an object made only through the
        // constructor gives a short JSON string with its non-null constructor values plus authtype
        // 0 and row_id -1.
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        String value = null;
        try {
            value = objectMapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return value;
    }

    public String getApn() {
        return apn;
    }

    public int getAuthtype() {
        return authtype;
    }

    @Nullable
    public Integer getBearer() {
        return bearer;
    }

    @Nullable
    public Integer getBearerBitmask() {
        return bearerBitmask;
    }

    @Nullable
    public String getCarrierId() {
        return carrierId;
    }

    @Nullable
    public String getMVNOMatchData() {
        return MVNOMatchData;
    }

    @Nullable
    public String getMVNOType() {
        return MVNOType;
    }

    public String getMcc() {
        return mcc;
    }

    @Nullable
    public String getMmsc() {
        return mmsc;
    }

    @Nullable
    public String getMmsport() {
        return mmsport;
    }

    @Nullable
    public String getMmsproxy() {
        return mmsproxy;
    }

    public String getMnc() {
        return mnc;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public Integer getNetworkTypeBitmask() {
        return networkTypeBitmask;
    }

    public String getNumeric() {
        return numeric;
    }

    @Nullable
    public String getPassword() {
        return password;
    }

    @Nullable
    public String getPort() {
        return port;
    }

    @Nullable
    public String getProtocol() {
        return protocol;
    }

    @Nullable
    public String getProxy() {
        return proxy;
    }

    @Nullable
    public String getRoaming_protocol() {
        return roaming_protocol;
    }

    public int getRow_id() {
        return row_id;
    }

    @Nullable
    public String getServer() {
        return server;
    }

    @Nullable
    public Long getSubscriptionId() {
        return subscriptionId;
    }

    @Nullable
    public String getType() {
        return type;
    }

    @Nullable
    public String getUser() {
        return user;
    }

    /**
     * The hash covers apn, mcc and mnc, the same fields that equals compares. All other fields
     * are not hashed.
     */
    @Override
    public int hashCode() {
        // apn, mcc and mnc have no setters in this class, so an object's hash does not change
        // after construction and it stays findable in a HashSet or HashMap.
        return Objects.hash(getApn(), getMcc(), getMnc());
    }

    @Nullable
    public Boolean isCarrierEnabled() {
        return carrierEnabled;
    }

    @Nullable
    public Boolean isCurrent() {
        return current;
    }

    public void setAuthtype(int authtype) {
        this.authtype = authtype;
    }

    public void setBearer(@Nullable Integer bearer) {
        this.bearer = bearer;
    }

    public void setBearerBitmask(@Nullable Integer bearerBitmask) {
        this.bearerBitmask = bearerBitmask;
    }

    public void setCarrierEnabled(@Nullable Boolean carrierEnabled) {
        this.carrierEnabled = carrierEnabled;
    }

    public void setCarrierId(@Nullable String carrierId) {
        this.carrierId = carrierId;
    }

    public void setCurrent(@Nullable Boolean current) {
        this.current = current;
    }

    public void setMVNOMatchData(@Nullable String MVNOMatchData) {
        this.MVNOMatchData = MVNOMatchData;
    }

    public void setMVNOType(@Nullable String MVNOType) {
        this.MVNOType = MVNOType;
    }

    public void setMmsc(@Nullable String mmsc) {
        this.mmsc = mmsc;
    }

    public void setMmsport(@Nullable String mmsport) {
        this.mmsport = mmsport;
    }

    public void setMmsproxy(@Nullable String mmsproxy) {
        this.mmsproxy = mmsproxy;
    }

    public void setNetworkTypeBitmask(@Nullable Integer networkTypeBitmask) {
        this.networkTypeBitmask = networkTypeBitmask;
    }

    public void setNumeric(String numeric) {
        this.numeric = numeric;
    }

    public void setPassword(@Nullable String password) {
        this.password = password;
    }

    public void setPort(@Nullable String port) {
        this.port = port;
    }

    public void setProtocol(@Nullable String protocol) {
        this.protocol = protocol;
    }

    public void setProxy(@Nullable String proxy) {
        this.proxy = proxy;
    }

    public void setRoaming_protocol(@Nullable String roaming_protocol) {
        this.roaming_protocol = roaming_protocol;
    }

    /**
     * Changes neither equals nor hashCode, so an object can get its row id while it sits in a
     * hash-based collection.
     */
    public void setRow_id(int row_id) {
        this.row_id = row_id;
    }

    public void setServer(@Nullable String server) {
        this.server = server;
    }

    public void setSubscriptionId(@Nullable Long subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public void setType(@Nullable String type) {
        this.type = type;
    }

    public void setUser(@Nullable String user) {
        this.user = user;
    }
}
