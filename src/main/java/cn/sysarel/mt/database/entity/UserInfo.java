/*
 * Carries one user's profile and session token as plain fields with getters and setters. It is
 * both the row object that UserInfoDao reads and writes and a Serializable value that can travel
 * inside a Bundle or Intent. The thirteen-argument constructor takes its parameters in the same
 * order as the table's columns, which is the order in which readEntity passes them.
 */
package cn.sysarel.mt.database.entity;

import java.io.Serializable;

/**
 * 当前登录用户。The field names are the server's JSON keys (Gson maps /uLogin and /user/info onto
 * this class); id is the server user id, which the login copies into uid.
 */
public class UserInfo implements Serializable {

    /**
     * Doubles as the DAO's primary key: if it is null when inserted, SQLite picks a rowid and
     * updateKeyAfterInsert stores it here; if it is set, that value becomes _id.
     */
    private Long id;
    /**
     * A primitive, so it reads as 0 until set and can never be null, which matches the NOT NULL
     * UID column.
     */
    private int uid;
    private String tel;
    private String token;
    private String username;
    /**
     * Integer rather than int, so a missing value stays null and is stored as NULL; the same holds
     * for type.
     */
    private Integer gender;
    private String company;
    private String company_id;    // 所在医院 id
    private String job;
    private String email;
    private Integer type;
    private String description;
    private String version;

    public UserInfo() {
    }

    public UserInfo(Long id) {
        this.id = id;
    }

    /**
     * readEntity calls this with every column in table order, so reordering these parameters
     * breaks loading unless the DAO changes with them.
     */
    public UserInfo(Long id, int uid, String tel, String token, String username, Integer gender, String company, String company_id, String job, String email, Integer type, String description, String version) {
        this.id = id;
        this.uid = uid;
        this.tel = tel;
        this.token = token;
        this.username = username;
        this.gender = gender;
        this.company = company;
        this.company_id = company_id;
        this.job = job;
        this.email = email;
        this.type = type;
        this.description = description;
        this.version = version;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
