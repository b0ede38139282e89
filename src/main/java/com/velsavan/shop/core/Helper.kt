/*
 * Holds shared helpers for networking, hashing and time. HttpConnection posts a JSON body
 * synchronously, and requestInBackground wraps it in a worker thread with a UI-thread callback.
 * md5 produces a 32-digit hex digest. convertLongToTime turns epoch milliseconds, such as those
 * from getTimestamp, into Russian relative labels.
 */
package com.velsavan.shop.core

import android.app.Activity
import android.util.Log
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.math.BigInteger
import java.net.URL
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.net.ssl.HttpsURLConnection

object Helper {
    val secretKey = "YOUR_SECRET_KEY"
    fun getSiteDomain(): String {
        return "https://m.store.example/"
    }
    /**
     * Blocks the calling thread. Any exception, including the cast failure for a non-https URL, is
     * logged, and the literal "error" is returned instead of being thrown.
     */
    fun HttpConnection(urlLink: String, data: String): String {
        try {
            val url = URL(urlLink)
            val connection = url.openConnection() as HttpsURLConnection
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8")
            connection.setRequestProperty("Accept", "application/json")
            connection.doOutput = true
            connection.doInput = true
            connection.connect()
            val os = BufferedWriter(OutputStreamWriter(connection.outputStream, "UTF-8"))
            os.write(data)
            os.flush()
            os.close()
            val stream = connection.inputStream
            val buffer = StringBuilder()
            val reader = BufferedReader(InputStreamReader(stream))
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                buffer.append(line)
            }
            val result = buffer.toString()
            connection.disconnect()
            return result
        } catch (e: Exception) {
            Log.d("Connection", e.toString())
            e.printStackTrace()
        }
        return "error"
    }

    /**
     * Runs HttpConnection on a new thread and hands its answer to onAnswer on the activity's UI
     * thread, which does not wait for the request.
     */
    fun requestInBackground(activity: Activity, urlLink: String, data: String, onAnswer: (String) -> Unit) {
        Thread {
            val response = HttpConnection(urlLink, data)
            // The callback also runs when the response is "error", so onAnswer has to check for
            // it.
            activity.runOnUiThread { onAnswer(response) }
        }.start()
    }

    @JvmStatic
    @Throws(NoSuchAlgorithmException::class)
    fun md5(input: String?): String? {
        // A null input yields null rather than a hash.
        if (input == null) return input
        // Create MD5 Hash
        val digest = MessageDigest.getInstance("MD5")
        digest.update(input.toByteArray(Charsets.UTF_8))
        // Create Hex String, left-padded to 32 digits
        var hash = BigInteger(1, digest.digest()).toString(16)
        // BigInteger drops leading zeros. For example, a digest whose first byte is 0x0a gives 31
        // hex digits, and this loop pads the result back to 32.
        while (hash.length < 32) hash = "0$hash"
        return hash
    }

    @JvmStatic
    fun convertLongToTime(time: Long): String {
        val date = Date(time)
        // This pattern uses the device's default locale and time zone, as do the Calendar
        // instances below.
        val sdf = SimpleDateFormat("HH:mm")
        val timeFormatted: String = sdf.format(date)
        val current = Calendar.getInstance()
        val currentDb = Calendar.getInstance()
        var finalFormat = ""

        currentDb.timeInMillis = time

        val yesterday = Calendar.getInstance()
        yesterday.add(Calendar.DAY_OF_YEAR, -1)

        // Same year and day of year as now gives "сегодня" (today) plus the time.
        if (current.get(Calendar.YEAR) == currentDb.get(Calendar.YEAR) &&
            current.get(Calendar.DAY_OF_YEAR) == currentDb.get(Calendar.DAY_OF_YEAR)) finalFormat = "сегодня, $timeFormatted" else {
            // Yesterday is compared from a calendar shifted back one day. On the first day of a
            // year, this correctly matches the previous year's last day.
            if (yesterday.get(Calendar.YEAR) == currentDb.get(Calendar.YEAR) &&
                yesterday.get(Calendar.DAY_OF_YEAR) == currentDb.get(Calendar.DAY_OF_YEAR)) {
                finalFormat = "вчера, $timeFormatted"
            } else {
                // Anything else, including future timestamps, shows the day, the abbreviated
                // Russian month and the time, with no year.
                val dateFormat = SimpleDateFormat("d MMM HH:mm", Locale("ru"))
                finalFormat = dateFormat.format(date)
            }
        }
        return finalFormat
    }

    @JvmStatic
    fun getTimestamp(): Long {
        // Epoch milliseconds, the unit convertLongToTime expects.
        return Date().time
    }
}
