package com.velsavan.shop.service

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import android.util.Log
import com.velsavan.shop.core.Helper

class MessagingJobService : JobService() {

    companion object {

        private val TAG = MessagingJobService::class.java.simpleName

        fun scheduleJob(context: Context, params: String) {
            val serviceName = ComponentName(context, MessagingJobService::class.java)
            // The job id comes from the payload, so a second message does not replace the pending
            // callback of the first.
            val jobInfoBuilder = JobInfo.Builder(params.hashCode(), serviceName)
            val extras = PersistableBundle()
            // onStartJob reads the payload back under this same "json" key.
            extras.putString("json", params)
            jobInfoBuilder.setRequiresCharging(false)
            jobInfoBuilder.setRequiresBatteryNotLow(false)
            jobInfoBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            jobInfoBuilder.setExtras(extras)
            val mJobScheduler = context.getSystemService(JobScheduler::class.java)
            mJobScheduler.schedule(jobInfoBuilder.build())
        }
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        Log.d(TAG, "Run")
        Thread(Runnable {
            // Absent extras or key turn into the text "null" through toString().
            Helper.HttpConnection(Helper.getSiteDomain() + "messaging/complete", params?.extras?.getString("json").toString())
            // The work is done: the system may release the job and its wake lock.
            jobFinished(params, false)
        }).start()
        // True tells the system the work goes on in the background thread.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        Log.d(TAG, "Stop")
        // False asks the system not to reschedule a job it stopped.
        return false
    }

}
