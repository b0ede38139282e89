/*
 * Stores the signed-in shop client's profile, login flag, bonus balance and its date, card number,
 * push token, a try timestamp and raw balance JSON in the preferences from
 * PreferenceHelper.defaultPrefs. The constructor loads most values into fields once. Each setter
 * updates its field and passes the new value to PreferenceHelper.set, so fields and preferences
 * match only while every write goes through this instance. Some getters return the cached fields.
 * Others read the preferences on each call: token, phone, full name, raw values, try time and
 * balance JSON.
 */
package com.velsavan.shop.core

import android.content.Context

class SessionManager (context: Context) {

    companion object {
        const val KEY_CLIENT_ID = "session_client_id"
        const val KEY_CLIENT_NAME = "session_client_name"
        const val KEY_CLIENT_SECOND_NAME = "session_client_second_name"
        const val KEY_CLIENT_SURNAME = "session_client_surname"
        const val KEY_CLIENT_PHONE = "session_client_phone"
        const val KEY_CLIENT_EMAIL = "session_client_email"
        const val KEY_CLIENT_IS_LOGIN = "session_client_is_login"
        const val KEY_BONUS_BALANCE = "session_bonus_balance"
        const val KEY_BONUS_BALANCE_DATE = "session_bonus_balance_date"
        /**
         * The stored key string, not the constant's name, is what existing saved data is found
         * under, so changing the string makes any earlier card number unreadable.
         */
        const val KEY_CLIENT_CARD_NUMBER = "session_client_cart_number"
        const val KEY_BONUS_BALANCE_JSON = "bonus_balance_json"
        const val KEY_CLIENT_TRY = "session_client_try"
        /**
         * As with the other keys, edits to this string leave any token already saved under the old
         * string unread.
         */
        const val KEY_FIREBASE_TOKEN = "session_firebase_marker"
    }

    /**
     * Shared by every read and write in this class; all values below live in this one store.
     */
    private val preference = PreferenceHelper.defaultPrefs(context)
    private var clientId: String?
    private var clientName: String?
    private var clientSecondName: String?
    private var clientSurname: String?
    private var clientPhone: String?
    private var clientCardNumber: String?
    private var clientBonusBalance: String?
    private var clientBonusBalanceDate: Long?
    private var clientIsLogin = false

    private var clientEmail: String?

    private var firebaseToken: String?

    init{
        clientId = preference.getString(KEY_CLIENT_ID, null)
        clientName = preference.getString(KEY_CLIENT_NAME, null)
        clientSecondName = preference.getString(KEY_CLIENT_SECOND_NAME, null)
        clientSurname = preference.getString(KEY_CLIENT_SURNAME, null)
        clientPhone = preference.getString(KEY_CLIENT_PHONE, null)
        clientCardNumber = preference.getString(KEY_CLIENT_CARD_NUMBER, null)
        // With nothing saved, the balance starts as the "--" placeholder, the same value setClient
        // writes when the client changes.
        clientBonusBalance = preference.getString(KEY_BONUS_BALANCE, "--")
        // 0 stands for "no balance date yet", matching what setClient resets it to.
        clientBonusBalanceDate = preference.getLong(KEY_BONUS_BALANCE_DATE, 0)
        clientIsLogin = preference.getBoolean(KEY_CLIENT_IS_LOGIN, false)
        clientEmail = preference.getString(KEY_CLIENT_EMAIL, null)
        firebaseToken =  preference.getString(KEY_FIREBASE_TOKEN, null)
    }

    /**
     * Switching client also resets the balance to "--", its date to 0 and the card number to null,
     * so the previous client's bonus data is not shown. The login flag and Firebase token are
     * left unchanged.
     */
    fun setClient(clientId : String?, clientName : String?, clientSecondName : String?, clientSurname : String?, clientPhone : String?, clientEmail: String?){
        PreferenceHelper.set(preference, KEY_CLIENT_ID, clientId)
        this.clientId = clientId
        PreferenceHelper.set(preference, KEY_CLIENT_NAME, clientName)
        this.clientName = clientName
        PreferenceHelper.set(preference, KEY_CLIENT_SECOND_NAME, clientSecondName)
        this.clientSecondName = clientSecondName
        PreferenceHelper.set(preference, KEY_CLIENT_SURNAME, clientSurname)
        this.clientSurname = clientSurname
        PreferenceHelper.set(preference, KEY_CLIENT_PHONE, clientPhone)
        this.clientPhone = clientPhone
        PreferenceHelper.set(preference, KEY_CLIENT_EMAIL, clientEmail)
        this.clientEmail = clientEmail
        PreferenceHelper.set(preference, KEY_BONUS_BALANCE, "--")
        this.clientBonusBalance = "--"
        PreferenceHelper.set(preference, KEY_BONUS_BALANCE_DATE, 0L)
        this.clientBonusBalanceDate = 0
        PreferenceHelper.set(preference, KEY_CLIENT_CARD_NUMBER, null)
        this.clientCardNumber = null
    }

    fun getUserId(): String? {
        // Comes from the cache, so it reflects setClient calls made on this instance but not
        // writes made through another instance.
        return	clientId
    }

    fun isLogin(): Boolean {
        return clientIsLogin
    }

    fun setLogin(login: Boolean) {
        clientIsLogin = login
        PreferenceHelper.set(preference, KEY_CLIENT_IS_LOGIN, login)
    }

    fun setFirebaseToken(token: String?){
        firebaseToken = token
        PreferenceHelper.set(preference, KEY_FIREBASE_TOKEN, token)
    }

    fun getFirebaseToken(): String?{
        // Read from preferences on every call, so a token written by another instance is still
        // seen here.
        return preference.getString(KEY_FIREBASE_TOKEN, null)
    }

    fun getPhone() : String? {
        return preference.getString(KEY_CLIENT_PHONE, null)
    }

    fun getUser() : String? {
        // Joins surname, name and second name with single spaces. A missing part is turned into
        // the text "null" by string concatenation, so surname "S" and name "N" with no second name
        // give "S N null".
        return preference.getString(KEY_CLIENT_SURNAME, null) + " " + preference.getString(KEY_CLIENT_NAME, null) + " " + preference.getString(KEY_CLIENT_SECOND_NAME, null)
    }

    fun getBonusBalance() : String? {
        // Stays "--" after setClient until setBonusBalance stores a real value.
        return clientBonusBalance
    }

    fun setBonusBalance(balance: String){
        clientBonusBalance = balance
        PreferenceHelper.set(preference, KEY_BONUS_BALANCE, balance)
    }

    fun getBonusBalanceDate() : Long? {
        return clientBonusBalanceDate
    }

    fun setBonusBalanceDate(date: Long){
        clientBonusBalanceDate = date
        PreferenceHelper.set(preference, KEY_BONUS_BALANCE_DATE, date)
    }

    fun getCardNumber() : String? {
        return clientCardNumber
    }

    fun setCardNumber(card: String){
        clientCardNumber = card
        PreferenceHelper.set(preference, KEY_CLIENT_CARD_NUMBER, card)
    }

    /**
     * Looks up any key as a string with a null default and no cache; useful for keys without a
     * dedicated getter.
     */
    fun getValue(key: String) : String? {
        return preference.getString(key, null)
    }

    /**
     * Kept only in preferences with no field; getTry reads it back and gives 0 if it was never
     * set.
     */
    fun setTry(time: Long){
        PreferenceHelper.set(preference, KEY_CLIENT_TRY, time)
    }

    fun getTry(): Long {
        return preference.getLong(KEY_CLIENT_TRY, 0)
    }

    /**
     * Saved as an opaque string; nothing here parses it or checks that it is valid JSON.
     */
    fun setBonusBalanceJson(json: String){
        PreferenceHelper.set(preference, KEY_BONUS_BALANCE_JSON, json)
    }

    fun getBonusBalanceJson(): String?{
        return preference.getString(KEY_BONUS_BALANCE_JSON, null)
    }
}
