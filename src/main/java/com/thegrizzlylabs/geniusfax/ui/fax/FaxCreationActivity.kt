/*
 * Collects the documents, recipient, optional cover page and note for a new fax, validates them
 * and hands the result to SendFaxOperation. Documents arrive from share intents, from the document
 * picker through onActivityResult, or from a fax being resent. All of these pass through
 * importFiles, which imports in the background and appends to the documents list that drives the
 * attached-document view and the page count. The recipient number is reformatted as it is typed
 * using the selected country, and updateSpinner guesses the country from a number in international
 * form. Cover preview and sending both go through buildAndCheckFax, which also records the number
 * history and the chosen country. Below Android 13 imports wait for storage permission; on 13 and
 * later sending waits for the notification permission prompt.
 */
package com.thegrizzlylabs.geniusfax.ui.fax

import android.Manifest
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NavUtils
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import bolts.Task
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber
import com.thegrizzlylabs.common.DialogHelpers
import com.thegrizzlylabs.common.FileHelpers
import com.thegrizzlylabs.common.FileType
import com.thegrizzlylabs.common.LogUtil
import com.thegrizzlylabs.common.permission.Permission
import com.thegrizzlylabs.common.permission.PermissionManager
import com.thegrizzlylabs.geniusfax.R
import com.thegrizzlylabs.geniusfax.api.ApiUtil
import com.thegrizzlylabs.geniusfax.api.model.ApiCoverRequest
import com.thegrizzlylabs.geniusfax.databinding.FaxCreationActivityBinding
import com.thegrizzlylabs.geniusfax.model.Country
import com.thegrizzlylabs.geniusfax.model.Document
import com.thegrizzlylabs.geniusfax.model.Fax
import com.thegrizzlylabs.geniusfax.model.User
import com.thegrizzlylabs.geniusfax.task.ImportFileOperation
import com.thegrizzlylabs.geniusfax.ui.UserInfoFragment
import com.thegrizzlylabs.geniusfax.ui.enableGFEdgeToEdge
import com.thegrizzlylabs.geniusfax.util.CountryManager
import com.thegrizzlylabs.geniusfax.util.GFLogUtil
import com.thegrizzlylabs.geniusfax.util.IntentHelper
import com.thegrizzlylabs.geniusfax.util.LoginManager
import com.thegrizzlylabs.geniusfax.util.MenuHelper
import com.thegrizzlylabs.geniusfax.util.UserManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Select documents and a recipient and send a new fax
 */
class FaxCreationActivity : AppCompatActivity(), UserManager.UserChangeListener,
    CountryManager.OnCountryListUpdatedListener {
    /**
     * Backs the country picker dialog and is also the list selectCountry(String) searches, so a
     * country code can only be selected once the adapter holds that country.
     */
    private lateinit var countryAdapter: CountryAdapter
    /**
     * Public and only created in onCreate when not already set, so an instance assigned before
     * onCreate is kept; its userInfo supplies the credit balance used for the page-count color and
     * the send check.
     */
    lateinit var userManager: UserManager
    lateinit var countryManager: CountryManager
    /**
     * Attached documents in display order, restored from saved state; the delete callback removes
     * entries by adapter position and pageCount sums over them.
     */
    private lateinit var documents: MutableList<Document>
    /**
     * Holds a validated fax while the notification permission prompt is open, so
     * onNotificationPermissionResult can send it afterwards.
     */
    private var faxToSend: Fax? = null
    /**
     * URIs whose import is waiting for the storage permission; saved in instance state so they are
     * not lost while the prompt is shown.
     */
    private var pendingUris: List<Uri> = ArrayList()

    /**
     * Stays null until a country code is matched in the adapter; onCountryListUpdated uses null to
     * retry initCountry, and its code is the default region for parsing and formatting numbers.
     */
    private var currentCountry: Country? = null

    private lateinit var binding: FaxCreationActivityBinding

    private lateinit var contactPermissionManager: PermissionManager
    /**
     * Only initialized below Android 13, while notificationPermissionManager is only initialized
     * on 13 and later; every use sits behind the same SDK check because reading the uninitialized
     * one throws.
     */
    private lateinit var storagePermissionManager: PermissionManager
    private lateinit var notificationPermissionManager: PermissionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableGFEdgeToEdge()

        // When the login redirect happens, the rest of the setup is skipped.
        if (LoginManager.redirectIfNotLoggedIn(this)) {
            return
        }
        // Falls back to empty lists on a first launch, when there is no saved state.
        documents = savedInstanceState?.getParcelableArrayList(DOCUMENTS_KEY) ?: ArrayList()
        pendingUris = savedInstanceState?.getParcelableArrayList(PENDING_URIS_KEY) ?: ArrayList()

        binding = FaxCreationActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbarLayout.toolbar)

        val actionBar = supportActionBar
        actionBar?.setTitle(R.string.menu_new_fax)
        actionBar?.setDisplayHomeAsUpEnabled(true)

        val userInfoFragment = supportFragmentManager.findFragmentById(R.id.user_info_fragment) as UserInfoFragment
        userInfoFragment.hideNumberInfo()

        // Number suggestions are read once here from the stored history.
        val numberAdapter = PhoneNumberAdapter(this, getPhoneNumberHistory())
        binding.recipientNumberView.setAdapter(numberAdapter)

        // Cover options and the preview button are shown only while the cover switch is on.
        binding.coverSwitch.setOnCheckedChangeListener { _, isChecked ->
            binding.coverLayout.visibility = if (isChecked) View.VISIBLE else View.GONE
            binding.coverButton.visibility = if (isChecked) View.VISIBLE else View.GONE
        }

        // Caps the note at MAX_NOTE_LENGTH (1024) characters while typing rather than at send
        // time.
        binding.noteView.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(MAX_NOTE_LENGTH))

        // Every edit triggers reformatPhoneNumber; its own setText re-enters this listener, but
        // the second pass yields identical text and stops.
        binding.recipientNumberView.addTextChangedListener(NumberChangedListener())
        binding.countryView.setOnClickListener { onCountryViewClick() }

        binding.coverButton.setOnClickListener { previewCover() }
        binding.addDocumentButton.setOnClickListener { pickDocument() }
        binding.pickContact.setOnClickListener { pickContact() }

        // Keeps an instance that was already set instead of replacing it.
        countryManager = if (!::countryManager.isInitialized) CountryManager(this, this) else countryManager

        // The adapter starts with whatever list is available now; onCountryListUpdated swaps in
        // later lists. initCountry must come after this because it searches the adapter.
        countryAdapter = CountryAdapter(this, countryManager.countryList)
        initCountry()

        userManager = if (!::userManager.isInitialized) UserManager(this, this) else userManager

        val contactPermission = Permission(Manifest.permission.READ_CONTACTS, R.string.error_contact_permission_denied)
        contactPermissionManager = PermissionManager(this, contactPermission) { isGranted ->
            onContactPermissionResult(isGranted)
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            val storagePermission =
                Permission(Manifest.permission.READ_EXTERNAL_STORAGE, R.string.error_storage_permission_denied)
            storagePermissionManager = PermissionManager(this, storagePermission) { isGranted ->
                onStoragePermissionResult(isGranted)
            }
        } else {
            // No denial message is given, and the result callback ignores the grant, so the fax is
            // sent either way.
            val notificationPermission = Permission(Manifest.permission.POST_NOTIFICATIONS, 0)
            notificationPermissionManager = PermissionManager(this, notificationPermission) {
                onNotificationPermissionResult()
            }
        }

        // callingPackage is null unless the activity was started for a result, hence the
        // placeholder value.
        GFLogUtil.logEvent(
            GFLogUtil.Event.CREATE_FAX_OPEN,
            GFLogUtil.ParamKey.CREATE_FAX_CALLING_PACKAGE,
            callingPackage ?: "Unknown callingPackage"
        )

        // Shared content is imported right away: one stream for ACTION_SEND, a list for
        // ACTION_SEND_MULTIPLE; other actions are ignored.
        intent.action?.let {
            when (it) {
                Intent.ACTION_SEND_MULTIPLE -> {
                    intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)?.let { uris ->
                        importFiles(uris)
                    }
                }
                Intent.ACTION_SEND -> {
                    intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)?.let { uri ->
                        importFiles(listOf(uri))
                    }
                }
            }
        }

        // A fax passed for resending prefills every field and re-imports its original files.
        val fax = intent.getSerializableExtra(SEND_AGAIN_FAX_KEY) as Fax?
        fax?.let { copyPreviousFaxInfo(fax) }

        // Guesses the country from any prefilled number, then shows the restored or imported
        // documents.
        updateSpinner()
        updateAttachedDocumentLayout()

    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Bundle needs ArrayList instances, so both lists are copied into one.
        outState.putParcelableArrayList(DOCUMENTS_KEY, ArrayList(documents))
        outState.putParcelableArrayList(PENDING_URIS_KEY, ArrayList(pendingUris))
        super.onSaveInstanceState(outState)
    }

    /**
     * Copy all the fax information of a previous fax
     *
     * @param previousFax copied fax
     */
    private fun copyPreviousFaxInfo(previousFax: Fax) {
        binding.recipientNameView.setText(previousFax.recipientName)
        // Setting the number runs the text watcher, which reformats it for the current country.
        binding.recipientNumberView.setText(previousFax.number)
        binding.faxTitleView.setText(previousFax.title)
        binding.coverSwitch.isChecked = previousFax.hasCoverPage
        binding.noteView.setText(previousFax.note)

        // The original files become file URIs so they go through the same import path as picked
        // files, including the storage permission check below Android 13.
        val documents = previousFax.getOriginalDocuments(this)
        val uris: MutableList<Uri> = ArrayList(documents.size)
        for (file in documents) {
            uris.add(Uri.fromFile(file))
        }
        importFiles(uris)
    }

    /**
     * Init the country from the preferences
     */
    private fun initCountry() {
        // Defaults to "US" when nothing was saved; if the code is not in the adapter yet, nothing
        // is selected and currentCountry stays null until onCountryListUpdated retries.
        val preferences = getPreferences(MODE_PRIVATE)
        val code = preferences.getString(PREF_COUNTRY_KEY, "US")
        selectCountry(code!!)
    }

    /**
     * Replaces the adapter content but only re-reads the saved country while none is selected, so
     * a country the user already picked is kept.
     */
    override fun onCountryListUpdated(countryList: List<Country>) {
        countryAdapter.clear()
        countryAdapter.addAll(countryList)
        if (currentCountry == null) {
            initCountry()
        }
    }

    /**
     * Parses with an empty default region, so only numbers written with a leading '+' resolve;
     * national-format input throws NumberParseException, which is reported and ignored. A non-null
     * region is handed to selectCountry, which ignores codes the adapter lacks.
     */
    private fun updateSpinner() {
        val phoneNumberUtil = PhoneNumberUtil.getInstance()
        val numberString = binding.recipientNumberView.text.toString()
        if (numberString.isEmpty()) {
            return
        }
        try {
            val number = phoneNumberUtil.parse(numberString, "")
            val regionCode = phoneNumberUtil.getRegionCodeForNumber(number)
            if (regionCode != null) selectCountry(regionCode)
        } catch (e: NumberParseException) {
            LogUtil.reportCaughtException(e)
        }
    }

    /**
     * Display the country list
     */
    private fun onCountryViewClick() {
        val builder = AlertDialog.Builder(this)
        // Picking a country also reformats the typed number with that country's formatter.
        builder.setAdapter(countryAdapter) { _, which ->
            val country = countryAdapter.getItem(which)
            if (country != null) {
                selectCountry(country)
                reformatPhoneNumber()
            }
        }.create().show()
    }

    private fun selectCountry(country: Country) {
        currentCountry = country
        binding.countryView.text = country.name
        // The flag is drawn at the end of the country label.
        binding.countryView.setCompoundDrawablesWithIntrinsicBounds(
            0, 0,
            countryAdapter.getFlagResourceId(country), 0
        )
    }

    /**
     * Select a country from its code, nothing is done if this code is not listed in the supported
     * country list.
     *
     * @param countryCode code of the country as Alpha2
     */
    private fun selectCountry(countryCode: String) {
        // Compares the Alpha2 code with each adapter item; when nothing matches, the current
        // selection is left unchanged.
        for (i in 0 until countryAdapter.count) {
            val country = countryAdapter.getItem(i)
            if (country?.code == countryCode) {
                selectCountry(country)
            }
        }
    }

    /**
     * Recomputed on every read as the sum of the documents' page counts; used for the label, the
     * credit check and fax.pageNumber.
     */
    private val pageCount: Int
        get() {
            var pageCount = 0
            for (document in documents) {
                pageCount += document.pageCount
            }
            return pageCount
        }

    private fun updateAttachedDocumentLayout() {
        if (documents.isNotEmpty()) {
            // The adapter is rebuilt on every call; the delete callback removes by position and
            // calls this method again, so the list, count and color are refreshed together.
            binding.documentList.adapter =
                AttachedDocumentAdapter(
                    documents,
                    this,
                    { position ->
                        documents.removeAt(position)
                        updateAttachedDocumentLayout()
                    },
                    { position ->
                        IntentHelper.startViewIntent(this@FaxCreationActivity, documents[position].file)
                    })
            binding.documentList.visibility = View.VISIBLE
            binding.pageCountView.visibility = View.VISIBLE
            // pageCount is passed as the plural quantity and as both format arguments.
            binding.pageCountView.text =
                resources.getQuantityString(R.plurals.ui_pages_credits, pageCount, pageCount, pageCount)
            val user = userManager.userInfo
            // Turns red when the pages exceed the credits, for example 5 pages with 3 credits;
            // while user info is not loaded yet it stays gray.
            if (user != null && pageCount > user.credits) {
                binding.pageCountView.setTextColor(ContextCompat.getColor(this, R.color.red))
            } else {
                binding.pageCountView.setTextColor(ContextCompat.getColor(this, R.color.dark_gray))
            }
        } else {
            binding.documentList.visibility = View.GONE
            binding.documentList.adapter = null
            binding.pageCountView.visibility = View.GONE
            binding.pageCountView.text = ""
        }
    }

    private fun previewCover() {
        // Runs the full validation first, so a preview needs documents, enough credits and a valid
        // number.
        val fax = buildAndCheckFax() ?: return
        Task.callInBackground {
            val response = ApiUtil.createService(this@FaxCreationActivity)
                .getFaxCover(ApiCoverRequest(fax)).execute()
            if (!response.isSuccessful) {
                // A non-success HTTP response becomes an exception so the task is faulted and the
                // error dialog below shows the code and message.
                throw IOException(String.format("Cannot download fax cover: %d %s", response.code(), response.message()))
            }
            // Each preview overwrites the same cover.pdf in the external cache directory.
            val coverFile = File(externalCacheDir, "cover.pdf")
            FileHelpers.copyStream(response.body()!!.byteStream(), FileOutputStream(coverFile))
            coverFile
        }.continueWith({ response ->
            if (response.isFaulted) {
                DialogHelpers.showMessageDialog(this@FaxCreationActivity, "Error generating fax cover: ${response.error.message}")
            } else {
                IntentHelper.startViewIntent(this@FaxCreationActivity, response.result)
            }
            null
        }, Task.UI_THREAD_EXECUTOR)
    }

    private fun pickDocument() {
        val documentPicker = DocumentPickerFactory().createDocumentPicker(this)
        documentPicker.pickDocument()
    }

    private fun importFiles(clipData: ClipData) {
        val uris: MutableList<Uri> = ArrayList<Uri>()

        // Flattens a multi-selection into a URI list, one entry per clip item, in order.
        for (i in 0 until clipData.itemCount) {
            val uri = clipData.getItemAt(i).uri
            uris.add(uri)
        }

        importFiles(uris)
    }

    private fun importFiles(uris: List<Uri>) {
        LogUtil.log(TAG, "User has chosen to import " + uris.size + " files.")
        // Below Android 13, when the permission is not granted yet, the URIs are stashed and
        // onStoragePermissionResult resumes the import once it is granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (!storagePermissionManager.checkPermissionGrantedAndRequestIfNeeded()) {
                pendingUris = uris
                return
            }
        }

        LogUtil.log(TAG, "Launching ImportFileTask")
        DialogHelpers.showProgressDialog(this, R.string.progress_import_document, true)
        // Import runs off the UI thread behind a progress dialog; the continuation hides the
        // dialog on the UI thread.
        Task.callInBackground {
            ImportFileOperation(this)
                .importFiles(uris)
        }.continueWith({ task ->
            DialogHelpers.hideProgressDialog(this)
            if (task.isFaulted) {
                Toast.makeText(this, getString(R.string.error_import_document, task.error.message), Toast.LENGTH_LONG)
                    .show()
                // Only a single-item ACTION_SEND launch is cancelled and closed on failure;
                // multiple shares and picker imports stay open.
                if (Intent.ACTION_SEND == intent.action) {
                    setResult(RESULT_CANCELED)
                    finish()
                }
            } else {
                onFilePicked(task.result)
            }
            null
        }, Task.UI_THREAD_EXECUTOR)
    }

    /**
     * Appends the imported documents; the title takes the first document's title only while the
     * title field is empty, so later imports do not overwrite it.
     */
    fun onFilePicked(importedDocuments: List<Document>) {
        documents.addAll(importedDocuments)
        if (TextUtils.isEmpty(binding.faxTitleView.text)) {
            if (documents.isNotEmpty()) {
                binding.faxTitleView.setText(documents[0].title)
            }
        }
        updateAttachedDocumentLayout()
    }

    /**
     * Fill the phone number field and the recipient name based on the picked contact
     *
     * @param intent intent holding the result
     */
    private fun processPickedContact(intent: Intent) {
        val uri = intent.data
        if (uri != null) {
            val columns = arrayOf(
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.Contacts.DISPLAY_NAME
            )
            // The picked phone-data URI is queried for its number and the contact's display name.
            val cursor = contentResolver.query(uri, columns, null, null, null)
            if (cursor != null) {
                cursor.moveToFirst()

                val number = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER))
                binding.recipientNumberView.setText(number)
                val name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME))
                binding.recipientNameView.setText(name)
                cursor.close()

                LogUtil.log(TAG, "A contact has been picked with info: $name $number")
                // Once the number is set, the country is guessed from it.
                updateSpinner()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results without data are ignored for both request codes.
        if (data != null) {
            when (requestCode) {
                OPEN_DOC_INTENT -> {
                    if (resultCode == RESULT_OK) {
                        // A multi-selection ClipData takes priority over a single data URI.
                        if (data.clipData != null) {
                            importFiles(data.clipData!!)
                        } else if (data.data != null) {
                            importFiles(listOf<Uri>(data.data!!))
                        } else {
                            throw RuntimeException("Empty data, impossible to import files")
                        }
                    }
                }

                PICK_CONTACT_INTENT -> {
                    if (resultCode == RESULT_OK) {
                        processPickedContact(data)
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        val inflater = menuInflater
        inflater.inflate(R.menu.options_menu_fax_creation, menu)
        MenuHelper.addCommonOptionsMenu(inflater, menu)
        MenuHelper.colorMenuItems(this, menu, R.color.orange)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Common menu items are handled first.
        if (MenuHelper.handleCommonOptionsMenu(this, item)) {
            return true
        }

        val id = item.itemId
        if (id == android.R.id.home) {
            // Up navigation clears activities above the parent; this activity finishes even when
            // there is no parent intent.
            val upIntent = NavUtils.getParentActivityIntent(this)
            if (upIntent != null) {
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(upIntent)
            }
            finish()
            return true
        } else if (id == R.id.menu_send) {
            sendFax()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Send created fax
     */
    private fun sendFax() {
        val fax = buildAndCheckFax()
        if (fax != null) {
            faxToSend = fax
            // On Android 13 and later, when the notification permission is not granted yet,
            // sending is deferred to onNotificationPermissionResult, which uses faxToSend.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !notificationPermissionManager.checkPermissionGrantedAndRequestIfNeeded()) return
            SendFaxOperation(this, faxToSend, documents).sendFax()
        }
    }

    /**
     * Build the fax object from the UI and check if its content is valid
     *
     * @return built fax object (null if not valid)
     */
    private fun buildAndCheckFax(): Fax? {
        // Checking number of selected files
        if (documents.isEmpty()) {
            Toast.makeText(this, R.string.message_choose_file, Toast.LENGTH_LONG).show()
            return null
        }

        // Checking available page number; credits that have not loaded yet count as none
        if (pageCount > (userManager.userInfo?.credits ?: 0)) {
            Toast.makeText(this, R.string.message_not_enough_credits, Toast.LENGTH_LONG).show()
            return null
        }

        // Check if number is filled
        val inputNumber = binding.recipientNumberView.text.toString()
        if (inputNumber.isEmpty()) {
            Toast.makeText(this, R.string.message_choose_recipient, Toast.LENGTH_LONG).show()
            return null
        }

        // Checking for title length
        if (binding.faxTitleView.text.length > 255) {
            Toast.makeText(this, R.string.message_title_too_long, Toast.LENGTH_LONG).show()
            return null
        }

        // Checking for recipient name length
        if (binding.recipientNameView.text.length > 255) {
            Toast.makeText(this, R.string.message_recipient_name_too_long, Toast.LENGTH_LONG).show()
            return null
        }

        // Validate the number
        val phoneNumberUtil = PhoneNumberUtil.getInstance()
        val number: PhoneNumber
        try {
            // The selected country is the default region, so national-format numbers parse; the
            // region check then rejects numbers from another country, e.g. a "+44" number while
            // France is selected.
            number = phoneNumberUtil.parse(inputNumber, currentCountry?.code)
            // Check if this number is valid in the country selected
            if (!phoneNumberUtil.isValidNumberForRegion(number, currentCountry?.code)) {
                DialogHelpers.showMessageDialog(
                    this,
                    getString(R.string.message_invalid_number_country, currentCountry?.name)
                )
                return null
            }
        } catch (e: NumberParseException) {
            DialogHelpers.showMessageDialog(this, R.string.message_invalid_number)
            return null
        }
        // Recorded on every successful validation, including cover previews.
        addPhoneNumberToHistory(number)

        val preferences = getPreferences(MODE_PRIVATE)
        val editor = preferences.edit()
        // Remembered so initCountry selects this country on the next launch.
        editor.putString(PREF_COUNTRY_KEY, currentCountry?.code)
        editor.apply()

        // Building the Fax object
        val fax = Fax()
        fax.pageNumber = pageCount
        val fileTypes: MutableList<FileType?> = ArrayList(documents.size)
        for (document in documents) {
            fileTypes.add(document.fileType)
        }
        fax.fileTypes = fileTypes
        fax.hasCoverPage = binding.coverSwitch.isChecked
        // Stored in international format, e.g. "+33 1 23 45 67 89".
        fax.number = phoneNumberUtil.format(number, PhoneNumberFormat.INTERNATIONAL)
        fax.recipientName = binding.recipientNameView.text.toString()
        fax.title = binding.faxTitleView.text.toString()
        fax.note = binding.noteView.text.toString()

        val defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        // Sender details come from the app's default preferences and are null when unset.
        fax.senderName = defaultPreferences.getString(getString(R.string.pref_name_key), null)
        fax.senderNumber = defaultPreferences.getString(getString(R.string.pref_number_key), null)
        return fax
    }

    /**
     * Add a number to the history. If numbers number exceeds the maximum number of number history
     * size, the last item of the history will be removed.
     *
     * @param phoneNumber phone number to add
     */
    private fun addPhoneNumberToHistory(phoneNumber: PhoneNumber) {
        // Stored in E.164, e.g. "+33123456789", so differently formatted entries of one number
        // match.
        val number = PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberFormat.E164)
        val history = getPhoneNumberHistory().toMutableList()

        history.add(0, number)
        // The new number is prepended; distinct keeps the first occurrence, so a repeat moves to
        // the front, and take caps the list at MAX_NUMBER_HISTORY_SIZE before joining with ';'.
        val newHistoryString = history.distinct().take(MAX_NUMBER_HISTORY_SIZE).joinToString(";")

        val preferences = getPreferences(MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putString(PREF_NUMBERS_KEY, newHistoryString)
        editor.apply()
    }

    private fun getPhoneNumberHistory(): List<String> {
        val preferences = getPreferences(MODE_PRIVATE)
        // A missing or empty preference splits into a single empty string, which the filter drops,
        // giving an empty list.
        return (preferences.getString(PREF_NUMBERS_KEY, "") ?: return emptyList()).split(";").filter { it.isNotEmpty() }
    }

    private fun pickContact() {
        // When the permission is not granted yet, the request is made and
        // onContactPermissionResult calls this method again on a grant.
        if (!contactPermissionManager.checkPermissionGrantedAndRequestIfNeeded(true)) {
            return
        }
        val pickContactIntent = Intent(Intent.ACTION_PICK)
        // Picking phone entries makes the returned URI a phone data row, which has the NUMBER and
        // DISPLAY_NAME columns read in processPickedContact.
        pickContactIntent.setDataAndType(
            Uri.parse("content://contacts"),
            ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
        )
        startActivityForResult(pickContactIntent, PICK_CONTACT_INTENT)
    }

    private fun onContactPermissionResult(isPermissionGranted: Boolean) {
        if (isPermissionGranted) {
            pickContact()
        } else {
            LogUtil.log(TAG, "Contact permission has been denied, displaying message")
            contactPermissionManager.displayPermissionDeniedDialog()
        }
    }

    private fun onStoragePermissionResult(isPermissionGranted: Boolean) {
        if (isPermissionGranted) {
            // Retries the import with the URIs stashed when the permission was requested.
            importFiles(pendingUris)
        } else {
            LogUtil.log(TAG, "Storage permission has been denied, displaying message")
            storagePermissionManager.displayPermissionDeniedDialog()
        }
    }

    private fun onNotificationPermissionResult() {
        // Sends regardless of the answer, then drops the held fax.
        SendFaxOperation(this, faxToSend, documents).sendFax()
        faxToSend = null
    }

    /**
     * Credits may have changed, so the page-count color is recomputed.
     */
    override fun onUserUpdated(user: User) {
        updateAttachedDocumentLayout()
    }

    /**
     * Reformat the number from the already buffered characters
     */
    private fun reformatPhoneNumber() {
        // Keeps only digits and '+', feeds them through an as-you-type formatter for the current
        // country and keeps its last output; with the US, "2015550123" becomes "(201) 555-0123".
        // Text is replaced and the cursor moved to the end only when it differs, which ends the
        // watcher's re-entry.
        val phone = binding.recipientNumberView.text
        if (phone!!.isEmpty()) {
            return
        }
        val util = PhoneNumberUtil.getInstance()
        val formatter = util.getAsYouTypeFormatter(currentCountry?.code)
        formatter.clear()
        var reformatted = ""
        for (char in phone.filter { it.isDigit() || it == '+' }) {
            reformatted = formatter.inputDigit(char)
        }
        if (reformatted != phone.toString()) {
            binding.recipientNumberView.setText(reformatted)
            binding.recipientNumberView.setSelection(reformatted.length)
        }
    }

    private inner class NumberChangedListener : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(editable: Editable) {
            reformatPhoneNumber()
        }
    }

    /**
     * OPEN_DOC_INTENT and SEND_AGAIN_FAX_KEY are public; the preference keys live in this
     * activity's private preferences from getPreferences.
     */
    companion object {
        private val TAG = FaxCreationActivity::class.java.simpleName
        const val OPEN_DOC_INTENT: Int = 104
        private const val PICK_CONTACT_INTENT = 105
        private const val MAX_NUMBER_HISTORY_SIZE = 20
        private const val MAX_NOTE_LENGTH = 1024
        private const val PREF_COUNTRY_KEY = "PREF_COUNTRY_KEY"
        private const val PREF_NUMBERS_KEY = "PREF_NUMBERS_KEY"
        private const val DOCUMENTS_KEY = "DOCUMENTS_KEY"
        private const val PENDING_URIS_KEY = "PENDING_URIS_KEY"
        const val SEND_AGAIN_FAX_KEY: String = "SEND_AGAIN_FAX_KEY"
    }
}
