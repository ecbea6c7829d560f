/*
 * Shows one asset's full preview and offers two actions: saving the image to the device gallery
 * and exporting it as a Minecraft skin pack. Both buttons check storage permission first. If
 * permission is granted, the action runs at once; otherwise permission is requested, and the user
 * must tap again after granting it, because the result handler only reacts to a denial. The item
 * is carried in the fragment arguments and read from them on every access.
 */
package viv.robotos.svat.semantics.gallery.detail

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.imageview.ShapeableImageView

import unnamed.MinecraftSkinExporter

import viv.robotos.svat.R
import viv.robotos.svat.mmhuita.izzy.ImageSaver
import viv.robotos.svat.mmhuita.izzy.binhhde.AssetFile
import viv.robotos.svat.uitte.basketball.SubscriptionApp

class AssetDetailFragment() : Fragment() {

    // The item travels in the arguments, so a fragment that the system recreates still has it.
    constructor(item: AssetFile) : this() {
        arguments = Bundle().apply { putSerializable("item", item) }
    }

    /**
     * Reads and casts the argument again on each access; a fragment built with the no-argument
     * constructor has no arguments, so requireArguments throws the first time the item is used.
     */
    private val item get() = requireArguments().getSerializable("item") as AssetFile

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.zkodo_odj3iid, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both steps call requireView, which only succeeds from onViewCreated onwards, so they
        // cannot be moved into onCreateView.
        setupButtons()
        loadImage()
        hasStoragePermission()
    }

    private fun requestStoragePermission() {
        // REQUEST_CODE must match the check in onRequestPermissionsResult, or a denial shows no
        // dialog.
        requestPermissions(
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ),
            SubscriptionApp.REQUEST_CODE
        )
    }

    private fun setupButtons() {
        requireView().findViewById<Button>(R.id.galBttn1).setOnClickListener {
            handleGalleryClick()
        }
        requireView().findViewById<Button>(R.id.btnExpa2).setOnClickListener {
            if (hasStoragePermission()) {
                exportToMinecraft()
            } else {
                requestStoragePermission()
            }
        }
    }

    private fun handleGalleryClick() {
        if (hasStoragePermission()) {
            saveImageToGallery()
        } else {
            requestStoragePermission()
        }
    }

    private fun loadImage() {
        // If the fragment is detached, nothing is loaded; otherwise the same asset path as the
        // list rows is decoded into the large image view.
        context?.let { context ->
            context.assets.open("xgffgszzdhs/${item.previewName}").use { image ->
                requireView().findViewById<ShapeableImageView>(R.id.fragImgId)
                    .setImageBitmap(BitmapFactory.decodeStream(image))
            }
        }
    }

    private fun hasStoragePermission(): Boolean {
        // The net result is true only when WRITE_EXTERNAL_STORAGE is granted to this context.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED && (
                ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
                )
        )
            return false

        return true
    }

    private fun exportToMinecraft() {
        // A new exporter is built for every click with the current context, and nothing happens if
        // the fragment is no longer attached.
        context?.let { context ->
            val skinExporter = MinecraftSkinExporter(context)
            skinExporter.exportSkinPack(item)
        }
    }

    private fun saveImageToGallery() {
        // Saving goes through ImageSaver with the whole item, and nothing happens if the fragment
        // is no longer attached.
        context?.let { context ->
            ImageSaver.saveAssetToGallery(item, context)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Any single denied entry shows the dialog: results [GRANTED, DENIED] show it, while an
        // empty array from an interrupted request shows nothing. A full grant does not rerun the
        // action.
        if (requestCode == SubscriptionApp.REQUEST_CODE && grantResults.contains(PackageManager.PERMISSION_DENIED)) {
            // The dialog's only button has a null listener, so tapping it just dismisses the
            // dialog.
            context?.let { context ->
                AlertDialog.Builder(context)
                    .setMessage(R.string.oiiuirs)
                    .setPositiveButton(R.string.ndmmej, null)
                    .show()
            }
        }
    }

}
