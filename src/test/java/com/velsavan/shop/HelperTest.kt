package com.velsavan.shop

import com.velsavan.shop.core.Helper
import com.velsavan.shop.core.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class HelperTest : AppTest() {
    @Test
    fun md5IsPaddedLowerHexAndNullStaysNull() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Helper.md5(""))
        assertEquals("006f52e9102a8d3be2fe5614f42ba989", Helper.md5("168"))
        assertNull(Helper.md5(null))
    }

    @Test
    fun timeIsTodayYesterdayOrDate() {
        val now = Calendar.getInstance()
        val hhmm = SimpleDateFormat("HH:mm").format(now.time)
        assertEquals("сегодня, $hhmm", Helper.convertLongToTime(now.timeInMillis))
        val yesterday = (now.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, -1) }
        assertEquals("вчера, $hhmm", Helper.convertLongToTime(yesterday.timeInMillis))
        val older = (now.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, -2) }
        assertEquals(SimpleDateFormat("d MMM HH:mm", Locale("ru")).format(older.time), Helper.convertLongToTime(older.timeInMillis))
        // The same day of another year is neither today nor yesterday.
        val lastYear = (now.clone() as Calendar).apply { add(Calendar.YEAR, -1) }
        assertEquals(SimpleDateFormat("d MMM HH:mm", Locale("ru")).format(lastYear.time), Helper.convertLongToTime(lastYear.timeInMillis))
    }

    @Test
    fun newClientResetsBonusDataButKeepsLoginAndToken() {
        val session = SessionManager(app)
        session.setLogin(true)
        session.setFirebaseToken("token")
        session.setCardNumber("2900000010017")
        session.setBonusBalance("150")
        session.setBonusBalanceDate(1000L)
        session.setClient("1003", "Олег", "Игоревич", "Васильев", "+79110002233", "")
        val reread = SessionManager(app)
        assertEquals(listOf("--", 0L, null), listOf(reread.getBonusBalance(), reread.getBonusBalanceDate(), reread.getCardNumber()))
        assertEquals(listOf(true, "token", "1003"), listOf(reread.isLogin(), reread.getFirebaseToken(), reread.getUserId()))
        assertEquals("Васильев Олег Игоревич", reread.getUser())
    }
}
