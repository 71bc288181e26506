/*
 * Home screen that lists saved documents from HomeViewModel and gathers images from
 * CameraActivity, then hands them to CreatePdfActivity. The floating button checks permissions and
 * starts CameraActivity with request code 2222. onActivityResult adds the returned media to
 * IMGPATH, newest first and skipping duplicate paths, and then opens the PDF screen with that
 * list. IMGPATH is cleared in onResume, which Android calls after onActivityResult, so every
 * return to this screen starts a fresh batch. The document list, the progress bar and an
 * application-wide refresh flag are all driven by LiveData observers.
 */
package com.zalriren.imgage2pdf

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.zalriren.imgage2pdf.camera.CameraActivity
import com.zalriren.imgage2pdf.createpdf.CreatePdfActivity
import com.zalriren.imgage2pdf.recyclerviewutils.OnRecyclerViewClickType
import com.zalriren.imgage2pdf.utils.ImageUtils
import com.zalriren.imgage2pdf.utils.MediaFileInfo
import com.zalriren.imgage2pdf.utils.MediaType
import com.zalriren.imgage2pdf.utils.SnapLog
import com.zalriren.snaphomework.galleryutils.HomeViewModel

import java.io.File

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Document list with open, share and delete actions, plus the entry point for building a new PDF.
 */
class MainActivity : BaseActivity() {

    private lateinit var adapter: HomeAdapter
    private lateinit var recylerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyMsg: TextView
    lateinit var viewModel: HomeViewModel
    /**
     * Media gathered for the next PDF. New items go in at index 0, so the newest image comes
     * first.
     */
    private val IMGPATH = ArrayList<MediaFileInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        recylerView = findViewById(R.id.recylerView)
        progressBar = findViewById(R.id.progressBar)
        emptyMsg = findViewById(R.id.emptyMsg)
        val tv: TextView = toolbar.findViewById(R.id.headertext)
        tv.text = getString(R.string.home)
        setSupportActionBar(toolbar)
        val fab: FloatingActionButton = findViewById(R.id.fab)
        // The camera starts from either path: the value the check returns, or the callback. If the
        // callback reports a denial, a snackbar is shown and the activity finishes.
        fab.setOnClickListener { view ->
            val isAllPermissionAvailable = checkCameraStoragePermissions { isAvailable ->
                if (isAvailable) startActivityForResult(
                    Intent(
                        this,
                        CameraActivity::class.java
                    ), 2222
                )
                else {
                    Snackbar.make(view, "Permission required", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show()
                    finish()
                }
            }
            if (isAllPermissionAvailable) startActivityForResult(
                Intent(this, CameraActivity::class.java), 2222
            )
        }
        setRecyclerView()


        viewModel = ViewModelProvider(
            this, HomeViewModel.MyViewModelFactory(application)
        )[HomeViewModel::class.java]

        // Documents load only once read/write permission is held. Otherwise the empty-state text
        // explains why the list is blank.
        val isPermissionAvailable = checkReadWritePermissions { isAvailable ->
            if (isAvailable){
                viewModel.getData()
                setObserver()
                emptyMsg.visibility = View.GONE
            }else{
                emptyMsg.visibility = View.VISIBLE
                emptyMsg.text = "Permission not granted"
            }
        }
        if (isPermissionAvailable) {
            viewModel.getData()
            emptyMsg.visibility = View.GONE
            setObserver()
        }

    }

    /**
     * Called from one of the two permission paths, so the observers are registered once in that
     * flow.
     */
    private fun setObserver() {
        viewModel.isLoading.observe(this, Observer {
            if (it) progressBar.visibility = View.VISIBLE
            else progressBar.visibility = View.GONE
        })
        viewModel.getDocumentsLiveData().observe(this, Observer {
            // Only a non-null empty list shows the prompt. A null value falls to the else branch
            // and goes straight to adapter.setData.
            if(it!=null && it.size==0){
                emptyMsg.text = getString(R.string.start_tapping)
                emptyMsg.visibility = View.VISIBLE
                adapter.clearData()
            }else  {
                emptyMsg.visibility = View.GONE
                adapter.setData(it)
            }
        })

        (application as SnapApplication).isRefresh.observe(this) {
            // The flag is set back to false after reloading, so one refresh request causes exactly
            // one getData call.
            if (it) {
                viewModel.getData()
                (application as SnapApplication).isRefresh.postValue(false)
            }
        }
    }

    private fun setRecyclerView() {
        adapter = HomeAdapter(object : OnRecyclerViewClickType {
            override fun onClick(position: Int, view: View) {

            }

            override fun onClick(position: Int, view: View, type: Int) {
                // Type codes: 3 opens the item, 2 asks to confirm a delete, 1 shares it. Any other
                // code does nothing.
                when (type) {
                    3 -> {
                        viewModel.openFile(position, this@MainActivity)
                    }
                    2 -> {
                        deleteDialog(position)
                    }
                    1 -> {
                        viewModel.shareFile(position, this@MainActivity)
                    }
                }
            }

            override fun onLongClick(position: Int, view: View) {

            }

        }, this)
        val layoutManager = LinearLayoutManager(this)
        recylerView.layoutManager = layoutManager
        recylerView.itemAnimator = DefaultItemAnimator()
        recylerView.adapter = adapter
        // IMGPATH is still empty here, so the list starts blank until the view model sends
        // documents.
        adapter.setData(IMGPATH)
    }
    private fun deleteDialog(position : Int) {
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false).setMessage("Do you want to delete?").setPositiveButton("Delete",
            DialogInterface.OnClickListener { dialog, which ->
                GlobalScope.launch {
                    viewModel.deleteFileFromLocal(position,this@MainActivity)
                }
            }).setNegativeButton("Cancel",
            DialogInterface.OnClickListener { dialog, which ->
                dialog.cancel()
            })
        val alert = builder.create()
        alert.show()
    }
    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // Resets the batch. Images from an earlier capture session are never carried into the next
        // PDF.
        IMGPATH.clear()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result is handled, and it must carry a non-null intent because of
        // data!!.
        if (resultCode == RESULT_OK) {
            addMedia(data!!)
            SnapLog.print("size===" + IMGPATH.size)
            startPdfActivity()
        }
    }



    private fun startPdfActivity() {
        val pdfIntent = Intent(mActivity, CreatePdfActivity::class.java)
        pdfIntent.putParcelableArrayListExtra("MediaListKey", IMGPATH)
        startActivity(pdfIntent)
        overridePendingTransition(R.anim.left_in, R.anim.left_out)
    }

    /**
     * Linear scan comparing paths. An empty list returns false straight away.
     */
    private fun isContains(imgPath: String): Boolean {
        for (i in 0..IMGPATH.size - 1) {
            if (IMGPATH[i].path.equals(imgPath))
                return true
        }
        return false
    }

    private fun addMedia(data: Intent) {
        // Type "other" carries a list of MediaFileInfo under "data". Any other result is treated
        // as a single camera capture in the intent's data URI.
        if (data.type.equals("other")) {
            val mediaList = data.getParcelableArrayListExtra<MediaFileInfo>("data")
            // Each new item is inserted at index 0, so the batch order ends up reversed. Example:
            // IMGPATH [A], incoming [B, A, C] gives [B, A] after B, A is skipped as already
            // present, and C gives [C, B, A].
            for (i in mediaList!!.indices) {
                val path =
                    mediaList.get(i).path
                if (!isContains(path))
                    IMGPATH.add(
                        0,
                        mediaList.get(i)
                    )
            }
        } else {
            val uri = data.data!!
            SnapLog.print("uri camera$uri")
            // Any exception while building the entry or adding it to the gallery is printed and
            // the capture is skipped. The item is added before the gallery call, so if that call
            // throws, the item stays in IMGPATH.
            try {
                val media = MediaFileInfo()
                media.source_type = "local"
                media.media_type = MediaType.IMAGE
                media.path = uri.path
                // The file name is taken from the last segment of the URI path.
                media.name = File(uri.path).getName()
                media.extension = "jpg"
                IMGPATH.add(0, media)
                ImageUtils.addPicInGallery(mActivity, uri)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
