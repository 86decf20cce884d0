// Stand-in for the attendance app's backend (the REST API under /api/), served locally by MockWebServer.
@file:JvmName("PresensiServerKt")

package presensiserver

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.net.InetAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/** One check-in or check-out; lat/long are null for seeded records, foto null when none was sent. */
class Punch(val waktu: LocalTime, val lokasi: String, val lat: Double?, val long: Double?, val foto: ByteArray?)

/** One day of a user's attendance. */
data class Record(val tanggal: LocalDate, val masuk: Punch?, val pulang: Punch? = null)

/** A reported mocked-location attempt (status 0 = in, 1 = out). */
data class FakeAttempt(val userId: Int, val latitude: Double, val longitude: Double, val status: Int, val waktu: LocalDateTime)

class PresensiServer(seed: Seed = Seed.load()) {
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val server = MockWebServer()
    private val lock = Any()
    private val versions = seed.versions
    private val opds = seed.opds
    private val userMap = LinkedHashMap<Int, User>()
    private val recordMap = HashMap<Int, MutableList<Record>>()
    private val faceMap = HashMap<Int, List<String>>()
    private val photos = HashMap<Int, ByteArray>()
    private val tokens = HashMap<String, Int>()
    private val fakes = ArrayList<FakeAttempt>()
    private var base = ""

    init {
        for (u in seed.users) {
            userMap[u.id] = u
            recordMap[u.id] = u.records.orEmpty().map { r ->
                val tgl = LocalDate.parse(r.tanggal)
                Record(tgl, Punch(LocalTime.parse(r.masuk), r.lokasi, null, null, null),
                    r.pulang?.let { Punch(LocalTime.parse(it), r.lokasi, null, null, null) })
            }.sortedBy { it.tanggal }.toMutableList()
        }
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(lock) {
                try {
                    route(Req(request))
                } catch (e: Exception) {
                    MockResponse().setResponseCode(500).setBody(e.toString())
                }
            }
        }
    }

    /** Starts on 127.0.0.1 (port 0 = any free one); returns the base URL, e.g. "http://127.0.0.1:8080/". */
    fun start(port: Int = 0): String {
        server.start(InetAddress.getByName("127.0.0.1"), port)
        base = "http://127.0.0.1:${server.port}/"
        return base
    }

    fun shutdown() = server.shutdown()

    // Read-only views for tests.
    val users: List<User> get() = synchronized(lock) { userMap.values.toList() }
    fun user(username: String): User? = users.find { it.username == username }
    fun records(userId: Int): List<Record> = synchronized(lock) { recordMap[userId].orEmpty().toList() }
    fun faces(userId: Int): List<String> = synchronized(lock) { faceMap[userId].orEmpty() }
    fun profilePhoto(userId: Int): ByteArray? = synchronized(lock) { photos[userId] }
    val fakeAttempts: List<FakeAttempt> get() = synchronized(lock) { fakes.toList() }

    /** A request with its query, urlencoded form and multipart fields merged; files by part name. */
    private class Req(val raw: RecordedRequest) {
        val path = raw.requestUrl?.encodedPath ?: ""
        val fields = HashMap<String, String>()
        val files = HashMap<String, ByteArray>()

        init {
            val url = raw.requestUrl
            url?.queryParameterNames?.forEach { n -> fields[n] = url.queryParameter(n) ?: "" }
            val type = raw.getHeader("Content-Type")?.toMediaTypeOrNull()
            val body: Buffer = raw.body.clone()
            if (type?.type == "multipart") {
                MultipartReader(body, type.parameter("boundary") ?: "").use { reader ->
                    while (true) {
                        val part = reader.nextPart() ?: break
                        val cd = part.headers["Content-Disposition"] ?: continue
                        val name = Regex("""\bname="([^"]*)"""").find(cd)?.groupValues?.get(1) ?: continue
                        val bytes = part.body.readByteArray()
                        if (cd.contains("filename=")) files[name] = bytes else fields[name] = String(bytes, Charsets.UTF_8)
                    }
                }
            } else if (type?.subtype == "x-www-form-urlencoded") {
                body.readUtf8().split('&').filter { it.isNotEmpty() }.forEach {
                    val kv = it.split('=', limit = 2)
                    fields[dec(kv[0])] = dec(kv.getOrElse(1) { "" })
                }
            }
        }

        operator fun get(name: String): String? = fields[name]
        fun int(name: String): Int? = fields[name]?.trim()?.toIntOrNull()
        fun dbl(name: String): Double? = fields[name]?.trim()?.toDoubleOrNull()
        private fun dec(s: String) = URLDecoder.decode(s, "UTF-8")
    }

    private fun json(body: Any) = MockResponse()
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

    private fun reply(status: Boolean, message: String, data: Any? = null, code: Int = 200) =
        linkedMapOf("status" to status, "message" to message, "code" to code, "data" to data)

    private fun route(q: Req): MockResponse {
        val p = q.path
        if (q.raw.method == "GET" && p.startsWith("/foto/")) {
            val bytes = p.removePrefix("/foto/").removeSuffix(".png").toIntOrNull()?.let { photos[it] }
                ?: return MockResponse().setResponseCode(404)
            return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(bytes))
        }
        if (!p.startsWith("/api/")) return MockResponse().setResponseCode(404)
        val name = p.removePrefix("/api/")
        val (method, idField) = ROUTES[name] ?: return MockResponse().setResponseCode(404)
        if (q.raw.method != method) return MockResponse().setResponseCode(405)
        if (idField == null) return json(open(name, q))
        val uid = tokens[q.raw.getHeader("Authorization")?.trim() ?: ""]
        if (uid == null || uid != q.int(idField) || userMap[uid] == null) {
            // gettimelokasi carries its data on every reply, a refused one too; no user is known here.
            return json(reply(false, "UnAuthorization User", if (name == "gettimelokasi") timeData("") else null, code = 401))
        }
        return json(authed(name, q, userMap.getValue(uid)))
    }

    /** Calls without an Authorization header. */
    private fun open(name: String, q: Req): Any = when (name) {
        "login" -> login(q)
        "listopd" -> reply(true, "Daftar OPD", opds.map { mapOf("id" to it.id, "nama" to it.nama) })
        "forgotpassword" -> forgot(q["email"]?.trim().orEmpty())
        "sinkronuser" -> register(q)
        else -> checkVersion(q["version"].orEmpty())
    }

    private fun authed(name: String, q: Req, u: User): Any = when (name) {
        "cekabsentoday" -> today(u.id).let { (done, msg, data) -> reply(!done, msg, data) }
        "kehadiran" -> kehadiran(u)
        "gettimelokasi" -> timeLokasi(u, q)
        "presensi" -> presensi(u, q)
        "lokasiabsen" -> reply(true, "Lokasi presensi", placesOf(u).map {
            mapOf("nama" to it.nama, "lat" to it.lat.toString(), "long" to it.long.toString(), "radius" to it.radius.toString())
        })
        "listagenda" -> reply(true, "Agenda", agendaOf(u).map { (a, d) ->
            mapOf("nama" to a.nama, "lokasi" to a.lokasi, "tanggal" to d.dayOfMonth.toString(), "hari" to hari(d),
                "blnThn" to "${BLN3[d.monthValue - 1]} ${d.year}")
        })
        "profil" -> reply(true, "Profil", mapOf("email" to u.email, "nama" to u.nama, "nip" to u.nip, "noHp" to u.nohp,
            "jabatan" to u.jabatan, "golongan" to u.golongan, "skpd" to u.skpd))
        "history" -> history(u, q)
        "ubahpassword" -> changePassword(u, q)
        "svprofil" -> {
            userMap[u.id] = u.copy(email = q["email"]?.trim().orEmpty(), nohp = q["nohp"]?.trim().orEmpty())
            reply(true, "Profil berhasil disimpan")
        }
        "uploadprofil" -> q.files["profilimg"]?.takeIf { it.isNotEmpty() }?.let {
            photos[u.id] = it
            reply(true, "Foto profil berhasil diunggah")
        } ?: reply(false, "Foto profil tidak ditemukan")
        "facescanupload" -> {
            val imgs = try {
                gson.fromJson<List<String>>(q["img"].orEmpty(), object : TypeToken<List<String>>() {}.type)
            } catch (e: Exception) {
                null
            }?.filter { it.isNotBlank() }.orEmpty()
            if (imgs.isEmpty()) reply(false, "Data rekam wajah tidak valid")
            else reply(true, "Data rekam wajah berhasil diunggah").also { faceMap[u.id] = imgs }
        }
        "cekrekam" -> if (faceMap.remove(u.id).isNullOrEmpty()) reply(false, "Data rekam wajah tidak ditemukan")
            else reply(true, "Data rekam wajah dihapus")
        else -> { // simpanfakeuser
            fakes += FakeAttempt(u.id, q.dbl("latitude") ?: 0.0, q.dbl("longitude") ?: 0.0, q.int("status") ?: 0,
                LocalDateTime.now().withNano(0))
            reply(true, "Percobaan fake GPS tercatat")
        }
    }

    private fun login(q: Req): Any {
        val u = userMap.values.find { it.username == q["usrname"] && it.password == q["psword"] }
            ?: return reply(false, "Username atau password salah")
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = u.id
        return reply(true, "Login berhasil", mapOf(
            "id" to u.id.toString(), "nama" to u.nama, "nip" to u.nip, "email" to u.email, "nohp" to u.nohp,
            "username" to u.username, "token" to token,
            "facemap" to faceMap[u.id]?.takeIf { it.isNotEmpty() }?.let { gson.toJson(it) },
            "urlProfil" to if (photos.containsKey(u.id)) "${base}foto/${u.id}.png" else ""
        ))
    }

    /** (both done today, message, CekAbsenDataModel fields). */
    private fun today(uid: Int): Triple<Boolean, String, Map<String, Any>> {
        val now = LocalDate.now()
        val r = recordMap[uid]?.find { it.tanggal == now }
        val m = r?.masuk
        val pl = r?.pulang
        val (judul, msg) = when {
            m == null -> "Presensi Masuk" to "Anda belum melakukan presensi masuk hari ini"
            pl == null -> "Presensi Pulang" to "Anda sudah presensi masuk pukul ${HMS.format(m.waktu)}, silahkan presensi pulang"
            else -> "Presensi Selesai" to
                "Presensi hari ini selesai: masuk pukul ${HMS.format(m.waktu)}, pulang pukul ${HMS.format(pl.waktu)}"
        }
        return Triple(m != null && pl != null, msg, mapOf("ismasuk" to (m == null), "tanggal" to tanggal(now), "judul" to judul))
    }

    private fun kehadiran(u: User): Any {
        val recs = recordMap[u.id].orEmpty().filter { it.masuk != null }.map { it.tanggal }.toSet()
        val now = LocalDate.now()
        val absent = generateSequence(now.withDayOfMonth(1)) { it.plusDays(1) }.takeWhile { it < now }
            .count { it.dayOfWeek.value <= 5 && it !in recs }
        return reply(true, "Rekap kehadiran", mapOf("kehadiran" to recs.size.toString(),
            "ketidakhadiran" to absent.toString(), "kegiatan" to u.agenda.orEmpty().size.toString()))
    }

    private fun timeLokasi(u: User, q: Req): Any {
        val place = placeAt(u, q.dbl("latitude"), q.dbl("longitude"))
        val data = timeData(place?.nama ?: "")
        return if (place != null) reply(true, "Anda berada di lokasi presensi ${place.nama}", data)
        else reply(false, "Anda berada di luar radius lokasi presensi", data)
    }

    private fun timeData(lokasi: String): Map<String, String> {
        val now = LocalDateTime.now().withNano(0)
        return mapOf("timestamp" to TS.format(now), "jam" to HMS.format(now), "hari" to hari(now.toLocalDate()),
            "tanggal" to tanggal(now.toLocalDate()), "lokasi" to lokasi)
    }

    private fun presensi(u: User, q: Req): Any {
        val now = LocalDate.now()
        val masuk = when (q["status"]?.trim()) { "0" -> true; "1" -> false; else -> null }
        val list = recordMap.getOrPut(u.id) { mutableListOf() }
        val r = list.find { it.tanggal == now }
        val lat = q.dbl("latitude")
        val long = q.dbl("longitude")
        val place = placeAt(u, lat, long)
        val foto = q.files["foto"]?.takeIf { it.isNotEmpty() }
        val refusal = when {
            masuk == null -> "Status presensi tidak valid"
            masuk && r?.masuk != null -> "Anda sudah melakukan presensi masuk hari ini"
            !masuk && r?.masuk == null -> "Anda belum melakukan presensi masuk hari ini"
            !masuk && r?.pulang != null -> "Anda sudah melakukan presensi pulang hari ini"
            foto == null -> "Foto presensi wajib dikirim"
            place == null -> "Lokasi anda di luar radius lokasi presensi"
            else -> null
        }
        if (refusal != null) return reply(false, refusal, today(u.id).third)
        val waktu = try {
            LocalTime.parse(q["timestamp"]?.trim().orEmpty(), HMS)
        } catch (e: Exception) {
            LocalTime.now().withNano(0)
        }
        val punch = Punch(waktu, place!!.nama, lat, long, foto)
        if (masuk == true) {
            list += Record(now, punch)
            list.sortBy { it.tanggal }
        } else {
            list[list.indexOf(r!!)] = r.copy(pulang = punch)
        }
        val jenis = if (masuk == true) "Masuk" else "Pulang"
        return reply(true, "Presensi $jenis tercatat pukul ${HMS.format(waktu)} di ${place.nama}", today(u.id).third)
    }

    private fun history(u: User, q: Req): Any {
        val from = ymd(q["tgl_awal"])
        val to = ymd(q["tgl_akhir"])
        val rows = recordMap[u.id].orEmpty()
            .filter { (from == null || it.tanggal >= from) && (to == null || it.tanggal <= to) }
            .sortedByDescending { it.tanggal }
            .flatMap { r -> listOfNotNull(r.pulang?.let { row("Pulang", r.tanggal, it) }, r.masuk?.let { row("Masuk", r.tanggal, it) }) }
        val limit = q.int("limit") ?: 0
        val page = rows.drop((q.int("offset") ?: 0).coerceAtLeast(0)).let { if (limit > 0) it.take(limit) else it }
        return reply(true, if (page.isEmpty()) "Data riwayat tidak ditemukan" else "Riwayat presensi", page)
    }

    private fun row(jenis: String, d: LocalDate, p: Punch) =
        mapOf("jenis" to jenis, "tanggal" to tanggal(d), "waktu" to HMS.format(p.waktu), "lokasi" to p.lokasi)

    private fun changePassword(u: User, q: Req): Any {
        val new = q["newpwd"].orEmpty()
        return when {
            q["oldpwd"] != u.password -> reply(false, "Password lama salah")
            new.isBlank() -> reply(false, "Password baru tidak boleh kosong")
            new != q["renewpwd"] -> reply(false, "Konfirmasi password baru tidak sama")
            else -> reply(true, "Password berhasil diubah").also { userMap[u.id] = u.copy(password = new) }
        }
    }

    private fun forgot(email: String): Any {
        val u = userMap.values.find { email.isNotEmpty() && it.email.equals(email, ignoreCase = true) }
            ?: return reply(false, "Email tidak terdaftar",
                mapOf("no_hp" to "", "email" to email, "url" to "", "btsjamexp" to 0))
        val token = UUID.randomUUID().toString().replace("-", "")
        return reply(true, "Tautan reset password telah dikirim ke ${u.email}, berlaku $RESET_HOURS jam",
            mapOf("no_hp" to u.nohp, "email" to u.email, "url" to "${base}reset/$token", "btsjamexp" to RESET_HOURS))
    }

    private fun register(q: Req): Any {
        val username = q["user"]?.trim().orEmpty()
        val nama = q["nama"]?.trim().orEmpty()
        val nip = q["nip"]?.trim().orEmpty()
        val opd = opds.find { it.id == q.int("opd") }
        val pns = q.int("nonpns") != 1
        val why = when {
            nama.isEmpty() -> "Nama wajib diisi"
            username.isEmpty() || q["pass"].isNullOrBlank() -> "Username dan password wajib diisi"
            userMap.values.any { it.username.equals(username, ignoreCase = true) } -> "Username $username sudah digunakan"
            opd == null -> "OPD tidak ditemukan"
            pns && nip.isEmpty() -> "NIP wajib diisi untuk PNS"
            pns && userMap.values.any { it.nip == nip } -> "NIP $nip sudah terdaftar"
            else -> null
        }
        if (why != null) return reply(false, why)
        val id = (userMap.keys.maxOrNull() ?: 100) + 1
        userMap[id] = User(id, username, q["pass"]!!, nama, if (pns) nip else "", "", "",
            if (pns) "" else "Non PNS", "", opd!!.nama, opd.id, emptyList(), emptyList(), emptyList())
        recordMap[id] = mutableListOf()
        return reply(true, "Pendaftaran berhasil, silahkan login dengan username $username")
    }

    private fun checkVersion(v: String): Any {
        if (cmp(v, versions.newest) == 0) return reply(true, "Aplikasi sudah versi terbaru") + ("harusupdate" to false)
        val must = cmp(v, versions.oldest) < 0
        val msg = if (must) "Versi $v sudah tidak didukung, update ke versi ${versions.newest} untuk melanjutkan presensi"
        else "Tersedia versi baru ${versions.newest}, silahkan update aplikasi"
        return reply(false, msg) + ("harusupdate" to must)
    }

    private fun placesOf(u: User) = opds.find { it.id == u.opd }?.places.orEmpty() + u.places.orEmpty()

    private fun agendaOf(u: User) = u.agenda.orEmpty().map { it to LocalDate.parse(it.tanggal) }.sortedBy { it.second }

    private fun placeAt(u: User, lat: Double?, long: Double?): Place? {
        if (lat == null || long == null) return null
        return placesOf(u).filter { metres(lat, long, it.lat, it.long) <= it.radius }
            .minByOrNull { metres(lat, long, it.lat, it.long) }
    }

    companion object {
        private val ROUTES = mapOf(
            "login" to ("POST" to null), "listopd" to ("GET" to null), "cekversion" to ("GET" to null),
            "forgotpassword" to ("POST" to null), "sinkronuser" to ("POST" to null),
            "cekabsentoday" to ("GET" to "id"), "kehadiran" to ("GET" to "id"), "gettimelokasi" to ("GET" to "id"),
            "lokasiabsen" to ("GET" to "id"), "listagenda" to ("GET" to "id"), "profil" to ("GET" to "id"),
            "history" to ("GET" to "id"), "cekrekam" to ("GET" to "id"), "presensi" to ("POST" to "id"),
            "ubahpassword" to ("POST" to "id"), "svprofil" to ("POST" to "id"), "uploadprofil" to ("POST" to "idpeg"),
            "facescanupload" to ("POST" to "id"), "simpanfakeuser" to ("POST" to "id")
        )
        const val RESET_HOURS = 24
        private val HMS = DateTimeFormatter.ofPattern("HH:mm:ss")
        private val TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        private val HARI = listOf("Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu", "Minggu")
        private val BULAN = listOf("Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli", "Agustus",
            "September", "Oktober", "November", "Desember")
        private val BLN3 = listOf("Jan", "Feb", "Mar", "Apr", "Mei", "Jun", "Jul", "Agu", "Sep", "Okt", "Nov", "Des")

        fun hari(d: LocalDate) = HARI[d.dayOfWeek.value - 1]
        fun tanggal(d: LocalDate) = "${d.dayOfMonth} ${BULAN[d.monthValue - 1]} ${d.year}"

        /** "yyyy-M-d" (padded or not); null when empty or unreadable. */
        private fun ymd(s: String?): LocalDate? = try {
            s?.trim()?.split('-')?.map { it.toInt() }?.let { LocalDate.of(it[0], it[1], it[2]) }
        } catch (e: Exception) {
            null
        }

        /** Compares dotted version numbers ("1.0" == "1.0.0"); non-digits end a component. */
        private fun cmp(a: String, b: String): Int {
            fun parts(s: String) = s.trim().split('.').map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
            val x = parts(a)
            val y = parts(b)
            for (i in 0 until maxOf(x.size, y.size)) {
                val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
                if (c != 0) return c
            }
            return 0
        }

        /** Haversine distance in metres. */
        fun metres(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
            val dLat = Math.toRadians(lat2 - lat1)
            val dLon = Math.toRadians(lon2 - lon1)
            val h = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).pow(2)
            return 2 * 6_371_000.0 * asin(sqrt(h))
        }
    }
}

/** Starts the stand-in server on port args[0] (default 8080) and blocks until killed. */
fun main(args: Array<String>) {
    val srv = PresensiServer()
    val url = srv.start(args.firstOrNull()?.toIntOrNull() ?: 8080)
    Runtime.getRuntime().addShutdownHook(Thread { srv.shutdown() })
    println("Presensi server on $url (the app uses ${url}api/)")
    srv.users.forEach { println("  user: ${it.username} / ${it.password} (id ${it.id})") }
    Thread.sleep(Long.MAX_VALUE)
}
