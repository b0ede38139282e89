/*
 * Shows the card number passed in the "barcode" intent extra as a large Code 128 barcode, with the
 * number as the toolbar subtitle and a back arrow that finishes the activity. The bitmap is built
 * the same way as in BarcodeActivity, only at the full-screen dimensions.
 */
package com.velsavan.shop

import android.graphics.Bitmap
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.Code128Writer

class FullScreenBarcodeActivity : AppCompatActivity() {

    private lateinit var imageBarcode: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_barcode)
        imageBarcode = findViewById(R.id.image_barcode)
        val toolbar = findViewById<Toolbar>(R.id.toolbarFullScreenBarcode)
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        val lp: WindowManager.LayoutParams = window.attributes
        lp.screenBrightness = 0.9F
        // A missing extra becomes an empty string, and then the image is left without a barcode.
        val barcode: String = intent.getStringExtra("barcode").orEmpty()
        if (barcode.isNotEmpty()) {
            displayBitmap(barcode)
        }
    }

    private fun displayBitmap(code: String) {
        val widthBarcode = resources.getDimensionPixelSize(R.dimen.width_barcode_full_screen)
        val heightBarcode = resources.getDimensionPixelSize(R.dimen.height_barcode_full_screen)
        imageBarcode.setImageBitmap(createBarcodeBitmap(code, getColor(R.color.black), getColor(android.R.color.white), widthBarcode, heightBarcode))
        // The subtitle needs the toolbar set as the support action bar first, which onCreate does
        // before calling this.
        supportActionBar?.subtitle = code
    }

    private fun createBarcodeBitmap(
        barcodeValue: String,
        @ColorInt barcodeColor: Int,
        @ColorInt backgroundColor: Int,
        widthPixels: Int,
        heightPixels: Int
    ): Bitmap {
        // Sizes come from bitMatrix because the writer can widen the result beyond widthPixels.
        val bitMatrix = Code128Writer().encode(
            barcodeValue,
            BarcodeFormat.CODE_128,
            widthPixels,
            heightPixels
        )

        val pixels = IntArray(bitMatrix.width * bitMatrix.height)
        for (y in 0 until bitMatrix.height) {
            val offset = y * bitMatrix.width
            for (x in 0 until bitMatrix.width) {
                // Set bits become barcodeColor and clear bits become backgroundColor, stored row
                // by row at index y * width + x.
                pixels[offset + x] = if (bitMatrix[x, y]) barcodeColor else backgroundColor
            }
        }

        val bitmap = Bitmap.createBitmap(bitMatrix.width, bitMatrix.height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, bitMatrix.width, 0, 0, bitMatrix.width, bitMatrix.height)

        return bitmap
    }
}
