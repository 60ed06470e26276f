/*
 * Holds one province row as a nullable Integer id and a name, with empty, id-only and full
 * constructors and plain accessors.
 */
package cn.sysarel.mt.database.entity;

/**
 * 省份，取自随应用发布的 userinfo.db（表 province）。
 */
public class Province {

    /**
     * City.getProvinceid() refers to this value.
     */
    private Integer _id;
    private String provincename;

    public Province() {
    }

    public Province(Integer _id) {
        this._id = _id;
    }

    public Province(Integer _id, String provincename) {
        this._id = _id;
        this.provincename = provincename;
    }

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public String getProvincename() {
        return provincename;
    }

    public void setProvincename(String provincename) {
        this.provincename = provincename;
    }

}
