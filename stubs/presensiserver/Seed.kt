// Seed data of the stand-in attendance server: users, OPDs, presensi places, agenda, past records, app versions.
package presensiserver

import com.google.gson.Gson
import java.io.InputStreamReader

/** A presensi place; radius in metres. */
data class Place(val nama: String, val lat: Double, val long: Double, val radius: Int)

/** An agenda item; tanggal is ISO (yyyy-MM-dd). */
data class AgendaItem(val nama: String, val lokasi: String, val tanggal: String)

/** A past day of a user: ISO date, check-in and optional check-out time (HH:mm:ss), place name. */
data class SeedRecord(val tanggal: String, val masuk: String, val pulang: String?, val lokasi: String)

/** An OPD (work unit); its places are the presensi places of all its users. */
data class Opd(val id: Int, val nama: String, val places: List<Place>?)

/** A user; places are the user's own places on top of those of the user's OPD. */
data class User(
    val id: Int,
    val username: String,
    val password: String,
    val nama: String,
    val nip: String,
    val email: String,
    val nohp: String,
    val jabatan: String,
    val golongan: String,
    val skpd: String,
    val opd: Int,
    val places: List<Place>? = null,
    val agenda: List<AgendaItem>? = null,
    val records: List<SeedRecord>? = null
)

/** newest = the current app version, oldest = the lowest version still allowed to take attendance. */
data class Versions(val newest: String, val oldest: String)

class Seed(val users: List<User>, val opds: List<Opd>, val versions: Versions) {
    companion object {
        /** Reads presensiserver/seed.json from the class path. */
        fun load(): Seed {
            val stream = Seed::class.java.classLoader.getResourceAsStream("presensiserver/seed.json")
                ?: error("presensiserver/seed.json not on the class path")
            return InputStreamReader(stream, Charsets.UTF_8).use { Gson().fromJson(it, Seed::class.java) }
        }
    }
}
