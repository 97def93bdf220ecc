package app.push.device;

/**
 * 通知设置类
 */
public class PushSettings {
    /**语言*/
    private String language;
    /**时区*/
    private String timezone;
    /**国家*/
    private String country;
    /**regId*/
    private String regId;
    /**强制静音时间段*/
    private String[] mutingPeriod;

    public String getLanguage() {
        return language;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getTimezone() {
        return timezone;
    }

    /**
     * Returns the stored array itself, so changes made by the caller alter these settings.
     */
    public String[] getMutingPeriod() {
        return mutingPeriod;
    }

    public String getCountry() {
        return country;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Only regId access is synchronized; the other fields carry no locking.
     */
    public synchronized String getRegId() {
        return regId;
    }

    public synchronized void setRegId(String regId) {
        this.regId = regId;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setMutingPeriod(String[] mutingPeriod) {
        this.mutingPeriod = mutingPeriod;
    }
}
