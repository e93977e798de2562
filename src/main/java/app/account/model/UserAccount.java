/*
 * Immutable user account record that converts to and from JSON with the same field keys. toString
 * output can therefore be read back by fromJson, which AccessToken relies on when it stores an
 * account in a Bundle.
 */
package app.account.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户账户对象<br/>
 * 外部接口(账号)
 */
public class UserAccount implements Serializable {

    /**
     * 登录账号
     */
    public final String accountName;
    public final String email;
    public final String phone;
    public final boolean activated;

    /**
     * 账号类型
     */
    public final int accountType;

    public final String headIconUrl;
    public final String nickName;
    public final String birthday;
    public final String sex;


    public UserAccount(String accountName, int accountType, String email, String phone, boolean activated,
                       String headIconUrl, String nickName, String birthday, String sex) {
        this.accountName = accountName;
        this.accountType = accountType;
        this.email = email;
        this.phone = phone;
        this.activated = activated;
        this.headIconUrl = headIconUrl;
        this.nickName = nickName;
        this.birthday = birthday;
        this.sex = sex;
    }

    // only for accessToken
    static UserAccount fromJson(JSONObject jsonObject) {
        // optString, optBoolean and optInt never throw: a missing key yields an empty string,
        // false or 0, so parsing "{}" gives an account with an empty accountName.
        String accountName = jsonObject.optString("account_name");
        String email = jsonObject.optString("email");
        String phone = jsonObject.optString("phone");
        boolean activated = jsonObject.optBoolean("activated");
        // The account type is stored under the account_from_type key in both directions.
        int accountType = jsonObject.optInt("account_from_type");
        String headIcon = jsonObject.optString("headIcon");
        String nickName = jsonObject.optString("nickName");
        String birthday = jsonObject.optString("birthday");
        String sex = jsonObject.optString("sex");

        return new UserAccount(accountName, accountType, email, phone, activated, headIcon, nickName, birthday, sex);
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        String json = "{}";
        try {
            // org.json drops a key whose value is null, so a null field comes back from fromJson
            // as an empty string.
            jsonObject.put("account_name", accountName);
            jsonObject.put("email", email);
            jsonObject.put("phone", phone);
            jsonObject.put("activated", activated);
            jsonObject.put("account_from_type", accountType);
            jsonObject.put("headIcon", headIconUrl);
            jsonObject.put("nickName", nickName);
            jsonObject.put("birthday", birthday);
            jsonObject.put("sex", sex);
            json = jsonObject.toString();
        } catch (JSONException e) {
        }
        // A failed put leaves json at "{}" instead of a partly filled object.
        return json;
    }
}
