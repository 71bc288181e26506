/*
 * Collects a list of images, lets the user view, edit, delete or add to it, and then turns it into
 * a PDF through CreatePdfViewModel. IMGPATH starts with an empty MediaFileInfo at index 0, and
 * real images follow it, so the image viewer and the button-visibility check both allow for that
 * one-slot offset. Edit and capture results come back through onActivityResult. An edit result
 * overwrites the entry saved in selectedImageIndex, and any other OK result adds new media. The
 * view model's isLoading and isSuccess LiveData drive the loader overlay and closing the screen.
 */
package com.zalriren.imgage2pdf.createpdf

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.android.material.snackbar.Snackbar
import com.zalriren.imgage2pdf.BaseActivity
import com.zalriren.imgage2pdf.R
import com.zalriren.imgage2pdf.SnapApplication
import com.zalriren.imgage2pdf.camera.CameraActivity
import com.zalriren.imgage2pdf.recyclerviewutils.OnRecyclerViewClickType
import com.zalriren.imgage2pdf.scanlibrary.ScanActivity
import com.zalriren.imgage2pdf.utils.ImageUtils
import com.zalriren.imgage2pdf.utils.MediaFileInfo
import com.zalriren.imgage2pdf.utils.MediaType
import com.zalriren.imgage2pdf.utils.ShowImageVideo
import com.zalriren.imgage2pdf.utils.SnapLog

import java.io.File

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CreatePdfActivity : BaseActivity() {

    private lateinit var recylerView: RecyclerView
    private lateinit var createPdf: AppCompatButton
    private lateinit var loader: FrameLayout
    private lateinit var adapter: PdfImageAdapter
    /**
     * Adapter position of the entry being edited; openEdit sets it before launching the editor,
     * and onActivityResult reads it to know which entry to overwrite.
     */
    private var selectedImageIndex:Int=0
    /**
     * Request code for the edit screen; any other OK result, including the camera's 2222, falls to
     * the add-media branch.
     */
    private  val ACTION_REQUEST_EDIT_IMAGE = 1873

    /**
     * Index 0 holds an empty entry, so real images sit at 1..size-1.
     */
    val IMGPATH = ArrayList<MediaFileInfo>()
    private val viewModel: CreatePdfViewModel by lazy {
        ViewModelProvider(this).get(CreatePdfViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_pdf)

        recylerView = findViewById(R.id.recylerView)
        createPdf = findViewById(R.id.createPdf)
        loader = findViewById(R.id.loader)


        // Added before any extras, so images passed in by the caller start at index 1.
        IMGPATH.add(MediaFileInfo())
        if (intent.hasExtra("MediaListKey")) {
            IMGPATH.addAll(
                intent.getParcelableArrayListExtra<MediaFileInfo>("MediaListKey")!!)
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val textViewTitle = toolbar.findViewById<TextView>(R.id.headertext)
        textViewTitle.text = getString(R.string.create_pdf)
        setSupportActionBar(toolbar)

        setRecyclerView()

        setObserver()
    }



    private fun setObserver() {
        // Shows the loader overlay while the view model reports loading and hides it otherwise.
        viewModel.isLoading.observe(this) {
            if (it) {
                loader.visibility = View.VISIBLE
            } else {
                loader.visibility = View.GONE
            }
        }
        // On success, posts true to the application-wide isRefresh LiveData and closes this
        // screen; on failure it shows a Snackbar and stays open.
        viewModel.isSuccess.observe(this) {
            if (it) {
                (application as SnapApplication).isRefresh.postValue(true)
                finish()

            } else {
                Snackbar.make(loader, "Something went wrong", Snackbar.LENGTH_LONG).show()
            }


        }
    }

    private fun setRecyclerView() {
        adapter = PdfImageAdapter(object : OnRecyclerViewClickType {
            override fun onClick(position: Int, view: View) {
                openImage(position)
            }

            // action: 1 = edit, 2 = delete, 3 = open
            override fun onClick(position: Int, view: View, action: Int) {
                // Action values other than 1, 2 and 3 are ignored.
                when (action) {
                    1 -> {
                        openEdit(position)
                    }
                    2 -> {
                        deleteItem(position)
                    }
                    3 -> {
                        openImage(position)
                    }
                }
            }

            // A long press opens the camera; its result arrives with request code 2222 and is
            // handled by the non-edit branch of onActivityResult.
            override fun onLongClick(position: Int, view: View) {
                showCameraDialog()
            }






        }, this)
        val gridLayoutManager =

            StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        gridLayoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS


        recylerView.layoutManager = gridLayoutManager
        recylerView.itemAnimator = DefaultItemAnimator()
        recylerView.adapter = adapter
        // The adapter receives the whole list, including the empty entry at index 0.
        adapter.setData(IMGPATH)

        createPdf.setOnClickListener {
            alertDialogName()

        }
    }

    /**
     * Builds a path list without the empty first entry, so adapter position p maps to viewer index
     * p-1; for example, position 3 opens the image stored at IMGPATH[3], shown as index 2.
     */
    private fun openImage(position: Int) {
        val images = ArrayList<String>()
        for (item in IMGPATH) {
            images.add(item.path)
        }
        images.removeAt(0)

        val showImageVideo = ShowImageVideo(this)
        showImageVideo.displayProductImages(images, position-1)

    }

    /**
     * Positions past the end are skipped, but the adapter and button visibility are refreshed
     * either way.
     */
    private fun deleteItem(position: Int) {
        if(position<IMGPATH.size)
        {
            IMGPATH.removeAt(position)
        }

        adapter.setData(IMGPATH)
        checkCreatePdfVisiblity()
    }

    /**
     * A size above 1 means at least one real image beside the empty entry; with size 1 the create
     * button is hidden.
     */
    private fun checkCreatePdfVisiblity() {
        if (IMGPATH.size > 1) {
            createPdf.visibility = View.VISIBLE
        } else {
            createPdf.visibility = View.GONE
        }
    }

    /**
     * Sends the chosen image's path to ScanActivity with selectContent 5 and waits for the edited
     * result.
     */
    private fun openEdit(position:Int) {
        selectedImageIndex=position
        SnapLog.print("mediaid"+IMGPATH[position].media_id)
        val intent = Intent(mActivity, ScanActivity::class.java)
        intent.putExtra("selectContent", 5)
        intent.putExtra("ImageBasePath", IMGPATH[selectedImageIndex].path)
        startActivityForResult(intent, ACTION_REQUEST_EDIT_IMAGE)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Edit result: only the path of the stored entry changes, and the other MediaFileInfo
        // fields stay as they were.
        if (requestCode == ACTION_REQUEST_EDIT_IMAGE && resultCode == RESULT_OK) {
            val uri = data!!.extras!!.getParcelable<Uri>("scannedResult")
            val imagepath = uri!!.path
            if (imagepath != null) {
                try {
                    IMGPATH[selectedImageIndex].path=imagepath
                    checkCreatePdfVisiblity()
                    adapter.setData(IMGPATH)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        } else if (resultCode == RESULT_OK) {
            // Any other OK result, whatever its request code, is treated as new media to append.
            addMedia(data!!)
            SnapLog.print("size===" + IMGPATH.size)
            checkCreatePdfVisiblity()
            adapter.setData(IMGPATH)
        }
    }

    private fun showCameraDialog() {
        val intent=Intent(this, CameraActivity::class.java)
        startActivityForResult(intent,2222)
    }

    /**
     * Linear search that matches entries by exact path string.
     */
    private fun isContains(imgPath: String):Boolean{
        for(i in IMGPATH.indices)
        {
            if(IMGPATH[i].path==imgPath)
            {
                return true
            }
        }
        return false
    }
    private fun addMedia(data: Intent) {
        // A result typed "other" carries a list of MediaFileInfo. Because IMGPATH grows during the
        // loop, paths already present and repeats within the incoming list are both skipped.
        if (data.type == "other") {
            val list = data.getParcelableArrayListExtra<MediaFileInfo>("data")
            for (i in list!!.indices) {
                val imgPath=list[i].path
                if(!isContains(imgPath))
                {
                    IMGPATH.add(list[i])
                }

            }
        }  else {
            // Otherwise the result is one image URI. It is wrapped as a local JPG image whose name
            // is the file name from the path, then registered with the gallery. If an exception is
            // thrown before the add, nothing is appended.
            val uri = data.data!!
            try {
                val file = File(uri.path!!)
                val mediaFile = MediaFileInfo()
                mediaFile.source_type = "local"
                mediaFile.media_type = MediaType.IMAGE
                mediaFile.path = uri.path
                mediaFile.name = file.name
                mediaFile.extension = "jpg"
                IMGPATH.add(mediaFile)
                ImageUtils.addPicInGallery(mActivity, uri)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    /**
     * Builds the naming dialog. The file name is prefilled with the current time in milliseconds
     * and the cursor is placed at the end, and three tiles choose the quality sent to the view
     * model.
     */
    fun alertDialogName() {
        val li = LayoutInflater.from(applicationContext)
        val promptsView: View = li.inflate(R.layout.alert_dialog, null)

        val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(this)

        // set alert_dialog.xml to alertdialog builder
        alertDialogBuilder.setView(promptsView);
        val userInput = promptsView
            .findViewById(R.id.etUserInput) as EditText
        val normalLay= promptsView.findViewById(R.id.normalLay) as LinearLayout
        val ultraLay= promptsView.findViewById(R.id.ultraLay) as LinearLayout
        val aggressiveLay= promptsView.findViewById(R.id.aggressiveLay) as LinearLayout
        userInput.setText(System.currentTimeMillis().toString())
        userInput.setSelection(userInput.text.toString().length)

            // The positive button gets a null listener here, so a click does not auto-dismiss the
            // dialog; the real listener is attached once the dialog is shown.
            alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Convert",null)

                .setNegativeButton("Cancel",
                    DialogInterface.OnClickListener { dialog, id -> dialog.cancel() })

        val dialog = alertDialogBuilder.create()
        dialog.setOnShowListener {
            // The button only exists after show, which is why this is done in the show listener;
            // an empty name keeps the dialog open and shows a Snackbar.
            val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnClickListener {
                if (userInput.text.isNullOrEmpty()) {
                    Snackbar.make(promptsView, "Please enter file name", Snackbar.LENGTH_LONG)
                        .show()
                } else {
                    dialog.dismiss()
                    // Generation runs in GlobalScope with the full IMGPATH list; its outcome
                    // reaches this screen through the isLoading and isSuccess observers set up in
                    // onCreate.
                    GlobalScope.launch {
                        viewModel.generatePdf(userInput.text.toString(),IMGPATH,this@CreatePdfActivity)
                    }
                }
            }
        }


        // The tiles post quality 1 for normal, 3 for ultra and 2 for aggressive, and only the
        // tapped tile keeps the highlight background.
        normalLay.setOnClickListener {
            viewModel.quality.postValue(1)
            normalLay.background=   ContextCompat.getDrawable(this, R.drawable.green_rounded_corner)
            ultraLay.background=null
            aggressiveLay.background=null
        }
        ultraLay.setOnClickListener {
            viewModel.quality.postValue(3)
            ultraLay.background=   ContextCompat.getDrawable(this, R.drawable.green_rounded_corner)
            normalLay.background=null
            aggressiveLay.background=null
        }

        aggressiveLay.setOnClickListener {
            viewModel.quality.postValue(2)
            aggressiveLay.background=   ContextCompat.getDrawable(this, R.drawable.green_rounded_corner)
            normalLay.background=null
            ultraLay.background=null
        }

        // show it
        dialog.show()
    }
}
