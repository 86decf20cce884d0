/*
 * Fills a profile screen from strings stored through SessionManager and shows the app's version
 * name. changeImg loads the profile picture from a file and assigns fileProfil, which the logout
 * handler reads later. Because of that, changeImg must run before any listener can fire. The edit
 * button opens EditProfilActivity for a result, and the REQUEST_PROFIL callback reloads the
 * picture. Logout removes local data and then switches to LoginActivity.
 */
package com.bellavia.indramayukab.fragments

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import com.bellavia.indramayukab.R
import com.bellavia.indramayukab.activities.EditProfilActivity
import com.bellavia.indramayukab.activities.LoginActivity
import com.bellavia.indramayukab.activities.PengaturanActivity
import com.bellavia.indramayukab.activities.UbahPassActivity
import com.bellavia.indramayukab.services.SessionManager
import com.bellavia.indramayukab.util.CtrRecognizer
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.io.FileInputStream

class ProfilFragment : Fragment() {
    /**
     * Inflated root, assigned at the start of onCreateView; changeImg reads it, so changeImg
     * cannot run before inflation.
     */
    private lateinit var viewLayout: View
    /**
     * Assigned only in changeImg; the logout listener depends on it having been initialized there.
     */
    lateinit var fileProfil:File
    /**
     * Request code sent with the edit intent; onActivityResult ignores results carrying any other
     * code.
     */
    var REQUEST_PROFIL = 1

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        viewLayout = inflater.inflate(R.layout.fragment_profil_2, container, false)

        val mSession = SessionManager(inflater.context)
        val nama = mSession.getValueString(getString(R.string.sp_nama))
        val nip = mSession.getValueString(getString(R.string.sp_nip))
        val txtNama = viewLayout.findViewById<TextView>(R.id.profil_nama)
        val txtNIP = viewLayout.findViewById<TextView>(R.id.profil_jabatan)
        val txtHadir = viewLayout.findViewById<TextView>(R.id.profil_statistik_hadir)
        val txtTidakHadir = viewLayout.findViewById<TextView>(R.id.profil_statistik_tidak_hadir)
        val txtKegiatan = viewLayout.findViewById<TextView>(R.id.profil_statistik_kegiatan)

        txtNama.text = nama
        // The NIP is shown in the profil_jabatan view with a plain prefix, e.g. nip "123" gives
        // "NIP.123".
        txtNIP.text = "NIP." + nip
        txtHadir.text = mSession.getValueString(getString(R.string.sp_kehadiran))
        txtTidakHadir.text = mSession.getValueString(getString(R.string.sp_ketidakhadiran))
        txtKegiatan.text = mSession.getValueString(getString(R.string.sp_kegiatan))

        // Flag 0 asks for no extra package details; only versionName is read.
        val pInfo = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)
        val version = pInfo.versionName
        viewLayout.findViewById<TextView>(R.id.profilVersion).text = "Versi $version "

        // Runs before the listeners below are attached, so fileProfil is set before the logout
        // handler can read it.
        changeImg()

        viewLayout.findViewById<TextView>(R.id.profil_ubah_pass).setOnClickListener {
            startActivity(Intent(context, UbahPassActivity::class.java))
        }
        viewLayout.findViewById<TextView>(R.id.profil_pengaturan).setOnClickListener {
            startActivity(Intent(context, PengaturanActivity::class.java))
        }
        viewLayout.findViewById<TextView>(R.id.profil_logout).setOnClickListener {
            // Removes stored data in a fixed order: the CtrRecognizer record, then the profile
            // image file, then every shared preference of the session.
            CtrRecognizer(requireContext()).deleteRekamWajah()
            if(fileProfil.exists() && fileProfil.isFile())
                fileProfil.delete()
            SessionManager(inflater.context).clearSharedPreference()
            Toast.makeText(context, "Logout Berhasil", Toast.LENGTH_LONG).show()
            // Finishing the host activity removes it from the back stack, so Back from
            // LoginActivity does not return here.
            activity?.finish()
            startActivity(Intent(context, LoginActivity::class.java))
        }

        val imgProfil = viewLayout.findViewById<ImageView>(R.id.profile_image)
        viewLayout.findViewById<TextView>(R.id.profil_ubah_data)
            .setOnClickListener {
                val intent = Intent(context, EditProfilActivity::class.java)
                // Pairs imgProfil with the shared-element name "profilImage"; the animation only
                // links views that use that same name in the started activity.
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(), imgProfil, "profilImage");
                startActivityForResult(intent,REQUEST_PROFIL,options.toBundle())
            }
        return viewLayout
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == REQUEST_PROFIL)
            // Reloads whatever the resultCode is, so a cancelled edit also rereads the file.
            changeImg()
    }

    private fun changeImg(){
        val imgView = viewLayout.findViewById<CircleImageView>(R.id.profile_image)
        // The path is a plain string concatenation, so mPath must already end with a separator.
        fileProfil = File(CtrRecognizer.mPath+"profil.png")
        // If the file is missing, the view keeps the image it already shows.
        if(fileProfil.exists() && fileProfil.isFile()){
            // use closes the stream once decoding has finished.
            imgView.setImageBitmap(FileInputStream(fileProfil).use { BitmapFactory.decodeStream(it) })
        }
    }
}
