/*
 * Static helpers for an Android hospital app. They check for, launch or fetch other apps, mask
 * text, build menu lists and hospital trees, draw a rotated Code 39 barcode in a popup, adjust
 * window brightness, read the app version and read a serialized family list. No state is shared
 * between calls: each method builds new objects or mutates only what the caller passes in. The
 * related helpers chain as follows: showBarcodeInPopup draws through createCode39Bitmap,
 * getWSHospital fills its tree through the recursive updateHospitalData, and getSPFamily rewrites
 * each stored birthday through convertBirthday.
 */
package tw.com.valrolin.tpech.utility

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter

import java.io.InputStream
import java.io.Serializable
import java.util.Scanner

import kotlin.math.max

import org.json.JSONArray
import org.json.JSONException

import tw.com.valrolin.tpech.BaseListActivity
import tw.com.valrolin.tpech.R
import tw.com.valrolin.tpech.paymentActive.M10_I02_ID_Enter
import tw.com.valrolin.tpech.paymentActive.M11_I02_My_Family_List
import tw.com.valrolin.tpech.consent.ConsentQuery
import tw.com.valrolin.tpech.M12_MedUseQuery.M12_I01_MedicineInfo_Qry
import tw.com.valrolin.tpech.M12_MedUseQuery.M12_I04_Med_Remind_List
import tw.com.valrolin.tpech.M16_Refill.CM16I01_Refill_Main
import tw.com.valrolin.tpech.e_prescription.E_Prescription
import tw.com.valrolin.tpech.check.CheckRegisterActivity
import tw.com.valrolin.tpech.department.DepartmentListActivity
import tw.com.valrolin.tpech.paymentActive.ObjectSerializer
import tw.com.valrolin.tpech.paymentActive.dataclass.CFamilyInfo
import tw.com.valrolin.tpech.utility.model.CWS02
import tw.com.valrolin.tpech.utility.model.HospitalData

/**
 * Holds no instance state; every helper function sits in the companion object, so callers use
 * AppHelper.name(...) without creating an instance.
 */
class AppHelper {

    companion object {


        /**
         * 檢查套件是否安裝
         */
        fun isPackageInstalled(context: Context?, packageName: String): Boolean {
            // Each step of the chain can end the check. A null context, a null package manager, no
            // launch intent, or a launch intent that resolves to no activity all collapse to false
            // through the elvis operators. The result is true only when at least one activity
            // answers the launch intent.
            return context?.let { ctx ->
                ctx.packageManager?.let { pm ->
                    val intent = pm.getLaunchIntentForPackage(packageName)
                    intent?.let {
                        // MATCH_DEFAULT_ONLY limits the query to activities that accept the
                        // default category, which are the ones a plain startActivity with this
                        // intent could reach.
                        val activities = pm.queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY)
                        activities.isNotEmpty()
                    } ?: false
                } ?: false
            } ?: false
        }


        /**
         * 嘗試開啟 App
         */
        fun tryStartApp(context: Context?, packageName: String) {
            // A null context or package manager makes this a silent no-op. Only a missing launch
            // intent for the package produces the short "無法啟動" toast.
            context?.let { ctx ->
                ctx.packageManager?.let { pm ->
                    val intent = pm.getLaunchIntentForPackage(packageName)

                    if (intent == null) {
                        Toast.makeText(ctx, "無法啟動", Toast.LENGTH_SHORT).show()
                    } else {
                        ctx.startActivity(intent)
                    }
                }
            }


        }

        /**
         * 呼叫 Google Play 下載 App
         */
        fun tryGoGooglePlay(context: Context, packageName: String) {

            // The store URI comes from the URI_MARKET string resource, with the package name as
            // its format argument. If starting it throws, for example because no app handles that
            // scheme, the catch falls back to the URI_BROWSER form.
            try {
                val it = Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.URI_MARKET, packageName)))
                context.startActivity(it)
            } catch (e1 : Exception) {

                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.URI_BROWSER, packageName)))
                // The fallback is checked with queryIntentActivities before it is started, so the
                // fallback itself cannot fail for lack of a handler. When nothing handles it
                // either, the message of the first exception is shown instead.
                val resInfo = context.packageManager.queryIntentActivities(intent, 0)
                if (resInfo.isNotEmpty())
                    context.startActivity(intent)
                else {
                    Toast.makeText(context, e1.message, Toast.LENGTH_SHORT).show()
                }

            }



        }

        /**
         * 將字串遮罩：保留第一個與最後一個字元，中間每個字元以 "O" 取代；兩個字元時只保留第一個字元
         * @param input
         * return 遮罩後的字串，空字串或單一字元時原樣返回
         */
        fun maskText(input: String?): String? {
            // Null and empty input are returned unchanged. Worked examples: "AB" becomes "AO" and
            // "ABCDE" becomes "AOOOE", so the output length always equals the input length.
            if (input.isNullOrEmpty())
                return input

            val length = input.length
            if (length == 1)
                return input

            if (length == 2)
                return "${input[0]}O"

            val mask = StringBuilder()
            mask.append(input[0])   // 第一個字：原樣顯示

            // Runs length - 2 times, one "O" per hidden middle character; for length 5 that is
            // indices 1 to 3.
            for (i in 1 until length - 1) {
                mask.append("O")              // 中間遮罩
            }

            mask.append(input[length - 1]) // 最後一個字：原樣顯示

            return mask.toString()

        }


        /**
         * 取得網址參數
         * @param urlString
         * @return String
         */
        fun getQueryFromUrl(urlString: String?): String? {
            // Returns the query part after '?' still percent-encoded and without any fragment. For
            // a string ending in "?a=1&b=%20" the result is "a=1&b=%20". A string with no '?'
            // gives null.
            if (urlString == null) return null
            val uri = Uri.parse(urlString)
            return uri.encodedQuery
        }


        /**
         * Each menu builder returns a new ArrayList, filled in the init block of an anonymous
         * subclass. An entry is a title, the activity class to open and a third string, which is
         * passed through as given.
         */
        fun getRegMenu() : ArrayList<BaseListActivity.CListData> {

            return object : ArrayList<BaseListActivity.CListData>() {
                init {


                    // The order of the add calls is the display order of the menu.
                    add(BaseListActivity.CListData("行動掛號", DepartmentListActivity::class.java ,"" ))

                    add(BaseListActivity.CListData("查詢與取消",CheckRegisterActivity::class.java,""))

                }
            }

        }

        fun getPayment() : ArrayList<BaseListActivity.CListData>{


            return object : ArrayList<BaseListActivity.CListData>() {
                init {


                    add(BaseListActivity.CListData("行動繳費", M10_I02_ID_Enter::class.java, ""))
                    add(BaseListActivity.CListData("繳費查詢", M11_I02_My_Family_List::class.java, ""))

                }
            }

        }

        /**
         * The comparison is exact string equality. "市府醫務室" yields a single "電子處方箋" entry; any
         * other value, including an empty string, yields four entries in the order below.
         */
        fun getRefillMenu(hosp : String) : ArrayList<BaseListActivity.CListData>{


            return object : ArrayList<BaseListActivity.CListData>() {
                init {
                    if(hosp == "市府醫務室"){
                        add(BaseListActivity.CListData("電子處方箋", E_Prescription::class.java, ""))
                    }else {
                        add(BaseListActivity.CListData("慢箋預約", CM16I01_Refill_Main::class.java, ""))
                        add(BaseListActivity.CListData("用藥查詢", M12_I01_MedicineInfo_Qry::class.java, ""))
                        add(BaseListActivity.CListData("用藥提醒", M12_I04_Med_Remind_List::class.java, ""))
                        add(BaseListActivity.CListData("電子處方箋", E_Prescription::class.java, ""))
                    }
                }
            }

        }

        /**
         * Both entries name the plain Activity class as their target rather than a screen of this
         * app.
         */
        fun getTraffic() : ArrayList<BaseListActivity.CListData>{


            return object : ArrayList<BaseListActivity.CListData>() {
                init {

                    add(BaseListActivity.CListData("交通指引", Activity::class.java, ""))
                    add(BaseListActivity.CListData("室內導航", Activity::class.java, ""))
                }
            }

        }

        /**
         * Both entries open ConsentQuery and differ only in the third value, "0" for the unsigned
         * list and "1" for the signed list.
         */
        fun getConsent() : ArrayList<BaseListActivity.CListData>{


            return object : ArrayList<BaseListActivity.CListData>() {
                init {


                    add(BaseListActivity.CListData("查詢未簽核同意書", ConsentQuery::class.java, "0"))
                    add(BaseListActivity.CListData("查詢已簽核同意書", ConsentQuery::class.java, "1"))

                }
            }

        }



        /**
         * Inflates the dialog layout and wires the close button to dismiss. It defers bitmap
         * drawing, registers the show listener before show() so onShow is not missed, sizes the
         * window after show(), then registers the dismiss listener.
         */
        fun showBarcodeInPopup(activity: Activity, textToEncode: String, listener:IBarcode)
        {
            val inflater = activity.layoutInflater
            val dialogView = inflater.inflate(R.layout.dialog_barcode_02, null)
            val barcodeImageView = dialogView.findViewById<ImageView>(R.id.dialogBarcodeImageView)
            val closeButton = dialogView.findViewById<Button>(R.id.customCloseButton)


            val dialogBuilder = AlertDialog.Builder(activity)
            dialogBuilder.setView(dialogView)
            val alertDialog = dialogBuilder.create()

            closeButton.setOnClickListener {
                alertDialog.dismiss()
            }


            // 讓 ImageView 尺寸確定後再生成 Bitmap
            barcodeImageView.post {
                // The size comes from the screen metrics, not from the ImageView. On a 1080 x 2400
                // screen, displayWidth is 864 and displayHeight is 1920. The call below therefore
                // draws a 1920 wide by 864 tall landscape image, which comes back rotated as 864 x
                // 1920.
                val displayMetrics = activity.resources.displayMetrics
                val screenWidth = displayMetrics.widthPixels
                val screenHeight = displayMetrics.heightPixels
                val displayWidth = (screenWidth * 0.8).toInt() // 顯示區域寬度
                val displayHeight = (screenHeight * 0.8).toInt() // 顯示區域高度  80%

                // 條碼會旋轉 90 度，因此寬高互換傳入
                val bitmap = createCode39Bitmap(textToEncode, displayHeight, displayWidth)


                // A null bitmap, from empty text or a failed encode, leaves the ImageView with
                // whatever the layout gave it.
                if (bitmap != null) {
                    // 將條碼圖像顯示在狹長的 ImageView 中
                    barcodeImageView.setImageBitmap(bitmap)
                }
            }


            alertDialog.setOnShowListener{
                listener.onShow()
            }

            alertDialog.show()

            // Sets the dialog window to 90% of screen width and 80% of screen height, for example
            // 972 x 1920 on a 1080 x 2400 screen. It is applied after show(), once the dialog's
            // window exists in its shown state.
            alertDialog.window?.setLayout(
                (activity.resources.displayMetrics.widthPixels * 0.9).toInt(), // 設置寬度為螢幕寬度的 90%
                (activity.resources.displayMetrics.heightPixels * 0.8).toInt()  // 設置高度為螢幕高度的 80%
            )

            // onDismiss fires for every dismissal path, not only the close button: for example the
            // back key or a touch outside the dialog, when those are allowed.
            alertDialog.setOnDismissListener {
                listener.onDismiss()
            }

        }

        /**
         * Draws a white width x height landscape canvas. The title is drawn with its baseline at y
         * = 60, the bars start at y = 80 and the data text has its baseline at height - 20. The
         * whole image is then turned 90 degrees, so the returned bitmap is height wide and width
         * tall. Null or empty data returns null before any drawing.
         */
        fun createCode39Bitmap(data: String?, width: Int, height: Int): Bitmap? {
            if (data.isNullOrEmpty()) {
                return null
            }
            try {
                val writer = MultiFormatWriter()
                // Keeps 140 px free for text: 80 above the bars and 60 below them. With height
                // 864, the bars get 724 rows at y 80 to 803, and the data text sits at y 844. The
                // max(1, ...) stops very small heights from asking the encoder for zero or
                // negative rows.
                val barcodeHeight = max(1, height - 140)
                // Any exception from encoding, such as content the format cannot represent, goes
                // to the catch and makes the method return null.
                val bitMatrix = writer.encode(data, BarcodeFormat.CODE_39, width, barcodeHeight)
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                canvas.drawColor(Color.WHITE)
                val paint = Paint()
                paint.color = Color.BLACK
                paint.isAntiAlias = true

                paint.textAlign = Paint.Align.CENTER
                paint.typeface = Typeface.DEFAULT_BOLD // 設置字體為粗體
                paint.textSize = 40f // 放大文字大小
                canvas.drawText("Code 39 條碼", (width / 2).toFloat(), 60f, paint) // 繪製標題文字

                val barcodePaint = Paint()
                barcodePaint.color = Color.BLACK
                // Copies the bit matrix pixel by pixel, shifting each dark cell down by 80. The
                // work grows with width × barcodeHeight; for 1920 × 724 that is about 1.39 million
                // get calls.
                for (x in 0 until width) {
                    for (y in 0 until barcodeHeight) { // 調整y範圍以配合文字繪製
                        if (bitMatrix.get(x, y)) {
                            canvas.drawPoint(x.toFloat(), (y + 80).toFloat(), barcodePaint) //  調整y座標
                        }
                    }
                }

                paint.textSize = 45f // 重新設置文字大小
                paint.typeface = Typeface.DEFAULT // 恢復字體樣式
                canvas.drawText(data, (width / 2).toFloat(), height - 20f, paint) // 繪製條碼內容文字

                // 創建一個 Matrix 對象來進行旋轉
                val matrix = Matrix()
                // A positive postRotate turns the image clockwise. Passing true to createBitmap
                // filters the result while it is rotated.
                matrix.postRotate(90f)

                // 使用 Bitmap.createBitmap 方法創建旋轉後的 Bitmap 對象
                val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)

                return rotatedBitmap
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }




        /**
         * 從指定的 [Activity] 中獲取意圖的附加數據，當 key 為 "json" 時取出字串，如果 key 為 "json" 找不到，返回空字串 ""。
         * @param context a Activity
         * @return String
         */
        fun getBundleJson(context: Activity) : String{

            // A missing intent, missing extras or a missing "json" key all give an empty string,
            // so callers never get null from this method.
            val args = context.intent?.extras
            if (args == null) {
                return ""
            } else {
                return args.getString("json", "")
            }
        }


        /**
         * 讀取資源檔內的所有電子就診醫院
         * @param context
         * @return String
         */
        fun getAllHospJson(context: Context):String{

            var hospList = ArrayList<String>()

            var jsonResult = ""
            try {
                // 打开 res/raw/xxx.json 文件
                val inputStream: InputStream = context.resources.openRawResource(R.raw.hospital_all_e_outpatient)
                // The "\\A" delimiter matches only at the start of input, so next() returns the
                // whole resource as one token. An empty file makes hasNext false and yields "".
                val scanner = Scanner(inputStream).useDelimiter("\\A")
                jsonResult = if (scanner.hasNext()) scanner.next() else ""
                scanner.close()
                inputStream.close()
            } catch (e: Exception) {
                // On an exception, the method logs it and returns whatever jsonResult holds at
                // that point. That is "" unless the read had already finished.
                LogUtils.d("Exception", e.toString())
            }

            return jsonResult

        }

        /**
         * 醫院列表
         * @return List<HospitalData>
         */
        fun getHospitalDataList(): List<HospitalData> {

            // Builds a fixed tree. Five top-level sites carry their own code, followed by three
            // group entries whose code and address are empty and whose children hold the real
            // sites. The boolean argument is true only for the "院外門診部" group and its children.
            val hospitalList = mutableListOf<HospitalData>()

            hospitalList.add(HospitalData("G","中興院區","臺北市鄭州路145號","中興院區", R.drawable.icon_h_g, false))
            hospitalList.add(HospitalData("F","仁愛院區","臺北市大安區仁愛路四段10號","仁愛院區", R.drawable.icon_h_f, false))
            hospitalList.add(HospitalData("Q","忠孝院區","臺北市南港區同德路87號","忠孝院區", R.drawable.icon_h_q, false))
            hospitalList.add(HospitalData("M","陽明院區","臺北市雨聲街105號","陽明院區", R.drawable.icon_h_m, false))
            hospitalList.add(HospitalData("K","松德院區","臺北市信義區松德路309號","松德院區", R.drawable.icon_h_k, false))

            // A group entry acts only as a container. Its name is used by updateHospitalData to
            // skip it, so it never receives an id.
            hospitalList.add(
                HospitalData(
                    "", "林森中醫昆明", "", "", R.drawable.icon_h_w, false,
                    listOf(
                        HospitalData("X", "林森院區", "臺北市中山區林森北路530號", "林森院區", R.drawable.icon_h_w, false),
                        HospitalData("S", "中醫院區", "臺北市萬華區昆明街100號", "中醫院區", R.drawable.icon_h_w, false),
                        HospitalData("W", "昆明院區", "臺北市昆明街100號", "中醫院區", R.drawable.icon_h_w, false)
                    )
                )
            )



            hospitalList.add(
                HospitalData(
                    "", "和平婦幼", "","",R.drawable.icon_h_h, false,
                    listOf(
                        HospitalData("H","和平院區","臺北市中華路2段33號","和平院區", R.drawable.icon_h_h, false),
                        HospitalData("J","婦幼院區","臺北市福州街12號","婦幼院區", R.drawable.icon_h_h, false)
                    )
                )
            )

            // The children's codes here are the same 13 codes that isOutHosp checks. Adding or
            // removing a site here needs the same change there.
            hospitalList.add(HospitalData(
                "", "院外門診部", "", "", R.drawable.icon_h_outsize_2, true,
                listOf(
                    HospitalData("V","大同門診部","臺北市大同區昌吉街52號1樓","中興院區", R.drawable.icon_h_h, true),
                    HospitalData("P","中山門診部","臺北市臺北市中山區松江路367號1樓","中興院區", R.drawable.icon_h_h, true),
                    HospitalData("U","萬華門診部","臺北市萬華區東園街152號","和平院區", R.drawable.icon_h_h, true),
                    HospitalData("5","中正門診部","臺北市中正區牯嶺街24號","和平院區", R.drawable.icon_h_h, true),
                    HospitalData("4","大安門診部","臺北市大安區辛亥路三段15號","仁愛院區", R.drawable.icon_h_h, true),
                    HospitalData("D","政大門診部","臺北市文山區指南路二段117 號1樓","仁愛院區", R.drawable.icon_h_h, true),
                    HospitalData("A","松山門診部","臺北市松山區八德路四段694號","仁愛院區", R.drawable.icon_h_h, true),
                    HospitalData("E","信義門診部","臺北市信義區大道路116號1樓","忠孝院區", R.drawable.icon_h_h, true),
                    HospitalData("N","內湖門診部","臺北市內湖區民權東路六段99號1樓","忠孝院區", R.drawable.icon_h_h, true),
                    HospitalData("R","南港門診部","臺北市南港區南港路1段360號1樓","忠孝院區", R.drawable.icon_h_h, true),
                    HospitalData("T","北投門診部","台北市北投區公舘路198號4樓","陽明院區", R.drawable.icon_h_h, true),
                    HospitalData("L","士林門診部","臺北市士林區中正路439號","陽明院區", R.drawable.icon_h_h, true),
                    HospitalData("C","市府醫務室","臺北市信義區市府路1號1樓東區","", R.drawable.icon_h_h, true)
                )
            )
            )


            return hospitalList

        }


        /**
         * 檢查代碼是否為院外門診部
         *
         * @param hosp 醫院代碼
         * @return 是否為院外門診部代碼
         */
        fun isOutHosp(hosp : String) : Boolean{
            // Exact, case-sensitive membership test over a fresh array on each call. "V" is true,
            // while "v" and "G" are false.
            val hospital = arrayOf("V", "P", "U", "5", "4", "D", "A", "E", "N", "R", "T", "L", "C")

            return hospital.contains(hosp)

        }


        /**
         * 將WS的HOSP_ID跟HOSP_ADDRESS帶入已存在的json中
         * @param hospitalList
         * @param jsonArray
         * @return JSONArray 修改過後的json
         */
        @Throws(JSONException::class)
        fun updateJsonWithHospitalList(hospitalList: List<CWS02.HospitalData>, jsonArray: JSONArray): JSONArray {
            // Mutates the given array in place and returns that same array. For each web-service
            // entry, only the first JSON object whose HOSP_NAME contains the entry's name is
            // updated, because of the break. For example, the name "仁愛" would update the first
            // object named "仁愛院區". A null HOSP_ID or HOSP_ADDRESS keeps the existing JSON value.
            for (hospitalData in hospitalList) {
                // 跳過 HOSP_NAME 為 null 的項目
                val hospitalName = hospitalData.HOSP_NAME ?: continue

                for (i in 0 until jsonArray.length()) {
                    // getJSONObject throws JSONException when an element is not an object, and the
                    // @Throws annotation passes that on to callers.
                    val jsonObject = jsonArray.getJSONObject(i)
                    val jsonHospName = jsonObject.optString("HOSP_NAME", "")

                    // 檢查 JSON 中的 HOSP_NAME 是否包含 HospitalData 中的 HOSP_NAME
                    if (jsonHospName.contains(hospitalName)) {

                        hospitalData.HOSP_ID?.let { jsonObject.put("HOSP_ID", it) }
                        hospitalData.HOSP_ADDRESS?.let { jsonObject.put("HOSP_ADDRESS", it) }
                        break

                    }
                }
            }
            return jsonArray
        }

        /**
         * 建立院區列表，並以WS資料帶入各院區的HOSP_ID跟HOSP_ADDRESS
         *
         */
        fun getWSHospital(ws02 : List<CWS02.HospitalData>?):List<HospitalData>{
            // Builds the same shape of tree as getHospitalDataList, but with empty codes and
            // addresses so that they can be filled from the web-service list. A null ws02 returns
            // the tree unfilled.
            val hospitalList = mutableListOf<HospitalData>()

            // 添加医院数据
            hospitalList.add(HospitalData("", "中興院區", "", "中興院區", R.drawable.icon_h_g, false))
            hospitalList.add(HospitalData("", "仁愛院區", "", "仁愛院區", R.drawable.icon_h_f, false))
            hospitalList.add(HospitalData("", "忠孝院區", "", "忠孝院區", R.drawable.icon_h_q, false))
            hospitalList.add(HospitalData("", "陽明院區", "", "陽明院區", R.drawable.icon_h_m, false))
            hospitalList.add(HospitalData("", "松德院區", "", "松德院區", R.drawable.icon_h_k, false))


            hospitalList.add(
                HospitalData(
                    "", "林森中醫昆明", "", "", R.drawable.icon_h_w, false,
                    listOf(
                        HospitalData("", "林森院區", "", "林森院區", R.drawable.icon_h_w, false),
                        HospitalData("", "中醫院區", "", "中醫院區", R.drawable.icon_h_w, false),
                        HospitalData("", "昆明院區", "", "中醫院區", R.drawable.icon_h_w, false)
                    )
                )
            )

            hospitalList.add(
                HospitalData(
                    "", "和平婦幼", "","",R.drawable.icon_h_h, false,
                    listOf(
                        HospitalData("", "和平院區", "","和平院區", R.drawable.icon_h_h, false),
                        HospitalData("", "婦幼院區", "","婦幼院區", R.drawable.icon_h_h, false)
                    )
                )
            )

            hospitalList.add(HospitalData(
                "", "院外門診部", "", "", R.drawable.icon_h_outsize_2, true,
                listOf(
                    HospitalData("", "大同門診部", "","中興院區", R.drawable.icon_h_h, true),
                    HospitalData("", "中山門診部", "","中興院區", R.drawable.icon_h_h, true),
                    HospitalData("", "萬華門診部", "","和平院區", R.drawable.icon_h_h, true),
                    HospitalData("", "中正門診部", "","和平院區", R.drawable.icon_h_h, true),
                    HospitalData("", "大安門診部", "","仁愛院區", R.drawable.icon_h_h, true),
                    HospitalData("", "政大門診部", "","仁愛院區", R.drawable.icon_h_h, true),
                    HospitalData("", "松山門診部", "","仁愛院區", R.drawable.icon_h_h, true),
                    HospitalData("", "信義門診部", "","忠孝院區", R.drawable.icon_h_h, true),
                    HospitalData("", "內湖門診部", "","忠孝院區", R.drawable.icon_h_h, true),
                    HospitalData("", "南港門診部", "","忠孝院區", R.drawable.icon_h_h, true),
                    HospitalData("", "北投門診部", "","陽明院區", R.drawable.icon_h_h, true),
                    HospitalData("", "士林門診部", "","陽明院區", R.drawable.icon_h_h, true),
                    HospitalData("", "市府醫務室", "","", R.drawable.icon_h_h, true)
                )
            ))


            // Only the top-level entries are passed in here; updateHospitalData reaches the
            // children by recursing through subHosp.
            ws02?.let {
                hospitalList.forEach { hospital ->
                    updateHospitalData(hospital, ws02)
                }
            }

            return hospitalList

        }


        /**
         * 將WS的HOSP_ID跟HOSP_ADDRESS帶入醫院資料（含子醫院）
         * @param hospital
         * @param ws02
         */
        fun updateHospitalData(hospital: HospitalData, ws02: List<CWS02.HospitalData>) {

            // 檢查當前機構名稱是否在特定列表內
            if (!listOf("林森中醫昆明", "和平婦幼", "院外門診部").contains(hospital.hospName)) {
                // 查找 ws02 中的匹配項
                val matchingWs = ws02.find {
                    // Group names ("林森中醫昆明", "和平婦幼", "院外門診部") skip the lookup, but their children
                    // are still visited. The first web-service entry whose name contains the local
                    // name, or is contained in it, wins. An empty or null service name never
                    // matches, because of the isNotEmpty check.
                    val hospName = it?.HOSP_NAME ?: ""  // 設置預設值為空字串
                    val hospAddress = it?.HOSP_ADDRESS ?: ""  // 設置預設值為空字串

                    // 檢查 hospName 是否為非空且包含 hospital.hospName，或 hospital.hospName 包含 hospName
                    hospName.isNotEmpty() && (hospName.contains(hospital.hospName!!) || hospital.hospName!!.contains(hospName))
                }

                // 如果找到匹配項，則更新 hospital 屬性
                matchingWs?.let {
                    // Copies the service values as they are, so a matched entry with a null
                    // HOSP_ID or HOSP_ADDRESS sets that field to null.
                    hospital.hospId = it.HOSP_ID
                    hospital.hospAddress = it.HOSP_ADDRESS
                }
            }

            // 如果有子醫院，遞歸更新子醫院數據
            hospital.subHosp?.forEach { subHospital ->
                updateHospitalData(subHospital!!, ws02)
            }
        }

        /**
         * Values below 0 become -1, which tells the window to follow the system brightness. Values
         * above 1 are clamped to 1, and values from 0 to 1 pass through. For example, -0.3 becomes
         * -1 and 1.5 becomes 1.0.
         */
        fun setWindowBrightness(context: Activity, brightness: Float) {
            val window = context.window
            val layoutParams = window.attributes

            when {
                brightness < 0 -> layoutParams.screenBrightness = -1.0f // 系統自動亮度
                brightness > 1 -> layoutParams.screenBrightness = 1.0f // 最大亮度
                else -> layoutParams.screenBrightness = brightness
            }

            // Assigning the attributes back is the step that applies the change; editing the
            // copied params alone does not update the window.
            window.attributes = layoutParams
        }

        /**
         * Returns the window's current override, where -1 means none is set. Passing this value
         * back to setWindowBrightness restores it unchanged.
         */
        fun getWindowBrightness(context: Activity): Float {
            val window = context.window
            val layoutParams = window.attributes
            return layoutParams.screenBrightness
        }

        /**
         * Produces the same output as maskText for every input: null and empty are unchanged, "AB"
         * becomes "AO", a single character is unchanged, and "12345" becomes "1OOO5".
         */
        fun maskString(originalString: String?): String? {
            if (originalString == null || originalString.isEmpty()) {
                return originalString
            }

            val length = originalString.length
            if (length == 2) {
                return "${originalString[0]}O"
            }
            return if (length < 3) {
                originalString // No change if the string is 1 character
            } else {
                val firstChar = originalString[0]
                val lastChar = originalString[length - 1]
                // The capacity is exactly the number of "O" characters the loop appends.
                val sb = StringBuilder(length - 2)

                for (i in 1 until length - 1) {
                    sb.append('O')
                }

                "$firstChar$sb$lastChar"
            }
        }

        /**
         * On API 33 and above, it uses the getPackageInfo overload that takes PackageInfoFlags;
         * older releases use the int-flag form. A missing package or a null versionName both leave
         * the result as "".
         */
        fun getAppVersionName(context: Context) : String{

            var versionName = ""
            try {
                val pInfo: PackageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.packageManager.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0))
                } else {
                    context.packageManager.getPackageInfo(context.packageName, 0)
                }
                versionName = pInfo.versionName ?: ""
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return versionName
        }

        /**
         * Reads the "myFamily" entry from the private "myFamilyFile" preferences. The default
         * value is a serialized empty HashMap, so a missing entry deserializes to an empty list
         * rather than failing. Any exception during serialization, deserialization or the casts
         * returns null.
         */
        fun getSPFamily(context: Context): ArrayList<CFamilyInfo>? {
            val listFileName = "myFamilyFile"
            val prefs = context.getSharedPreferences(listFileName, Context.MODE_PRIVATE)
            try {
                val myFamilyList = HashMap<String, CFamilyInfo>()
                val obtObject = ObjectSerializer.serialize(myFamilyList as Serializable?)
                val opPrefs = prefs.getString("myFamily", obtObject)
                @Suppress("UNCHECKED_CAST")
                val familyList = ObjectSerializer.deserialize(opPrefs) as HashMap<String?, CFamilyInfo?>

                // The list order follows HashMap iteration order, not the order in which entries
                // were saved.
                var retListData = ArrayList(familyList.values)

                retListData.forEach {data->
                    if (data != null) {
                        // Rewrites each birthday on the deserialized objects only; nothing is
                        // written back to the preferences.
                        data.birthday = data.birthday?.let {
                            return@let it.convertBirthday()
                        }
                    }
                }
                @Suppress("UNCHECKED_CAST")
                return retListData as ArrayList<CFamilyInfo>
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }

        /**
         * 將 ROC 日期格式轉換為 AD 日期格式。
         *
         * ROC 日期格式為：
         * - 年份：2 或 3 位數
         * - 月份、日期：各 2 位數
         *
         * 例如，"991231" 轉換為 "20101231"，"1130101" 轉換為 "20240101"。
         * 如果長度不是 6 或 7，返回原字串；如果年份無法解析，返回空字串。
         *
         * @return 轉換後的 AD 日期字串，長度不符時為原字串，年份無法解析時為空字串
         */
        fun String.convertBirthday(): String {
            // 檢查字串長度是否為6或7
            if (length != 6 && length != 7) {
                // Strings that are not 6 or 7 characters long come back unchanged. For example, an
                // 8-digit result such as "19960315" passes through untouched, so converting it a
                // second time has no effect.
                return this // 返回原始值如果長度不適合
            }

            // 是否為7位數
            val isSevenDigits = length == 7

            // 提取年份、月份和日期
            val year = if (isSevenDigits) substring(0, 3) else substring(0, 2)
            // The last four characters are always kept as month and day, without any range check.
            // For example, "850315" splits into "85" and "0315" and becomes "19960315".
            val monthDay = if (isSevenDigits) substring(3) else substring(2)

            // 轉換年份並合併結果
            return try {
                // Adds 1911 to the parsed year. A year part that is not a number makes toInt
                // throw, which sends control to the empty-string result.
                val adYear = year.toInt() + 1911
                "$adYear$monthDay"
            } catch (ex: Exception) {
                ex.printStackTrace()
                ""
            }
        }




    }

    /**
     * 條碼彈窗顯示與關閉時的回呼
     */
    interface IBarcode{
        /**
         * Called from the dialog's show listener in showBarcodeInPopup.
         */
        fun onShow()
        /**
         * Called from the dialog's dismiss listener, for any way the popup is closed.
         */
        fun onDismiss()
    }


}
