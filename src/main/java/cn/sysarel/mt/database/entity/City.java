/*
 * Holds one city row as a nullable Integer id, a name and the owning province's id, with empty,
 * id-only and full constructors and plain getters and setters; fields that are never set stay
 * null.
 */
package cn.sysarel.mt.database.entity;

/**
 * 城市，取自随应用发布的 userinfo.db（表 city），provinceid 指向所属省份的 _id。
 */
public class City {

    private Integer _id;
    private String cityname;
    /**
     * Being an Integer, this can be null, so compare it to Province.get_id() with equals rather
     * than ==.
     */
    private Integer provinceid;

    public City() {
    }

    public City(Integer _id) {
        this._id = _id;
    }

    public City(Integer _id, String cityname, Integer provinceid) {
        this._id = _id;
        this.cityname = cityname;
        this.provinceid = provinceid;
    }

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public Integer getProvinceid() {
        return provinceid;
    }

    public void setProvinceid(Integer provinceid) {
        this.provinceid = provinceid;
    }

}
