/*
 * Holds one hospital row: a nullable Integer row id, the hospital's own id, its name and the id of
 * its city, with empty, id-only and full constructors and plain accessors.
 */
package cn.sysarel.mt.database.entity;

/**
 * 医院，取自随应用发布的 userinfo.db（表 hospital）。hospitalid 是提交给服务器的 company_id，
 * cityid 指向所在城市的 _id。
 */
public class Hospital {

    private Integer _id;
    /**
     * This is an Integer while UserInfo.company_id is a String, so using it as that field needs a
     * conversion such as String.valueOf, with a null value handled first.
     */
    private Integer hospitalid;
    private String hospitalname;
    private Integer cityid;

    public Hospital() {
    }

    public Hospital(Integer _id) {
        this._id = _id;
    }

    public Hospital(Integer _id, Integer hospitalid, String hospitalname, Integer cityid) {
        this._id = _id;
        this.hospitalid = hospitalid;
        this.hospitalname = hospitalname;
        this.cityid = cityid;
    }

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public Integer getHospitalid() {
        return hospitalid;
    }

    public void setHospitalid(Integer hospitalid) {
        this.hospitalid = hospitalid;
    }

    public String getHospitalname() {
        return hospitalname;
    }

    public void setHospitalname(String hospitalname) {
        this.hospitalname = hospitalname;
    }

    public Integer getCityid() {
        return cityid;
    }

    public void setCityid(Integer cityid) {
        this.cityid = cityid;
    }

}
