/*
 * Builds the About screen: a stateful entry point gathers version, device and enterprise data from
 * the platform and SDK singletons, then hands plain strings and click callbacks to a stateless
 * layout overload. The layout shows a logo, app name, version and device facts in a scrolling
 * column, followed by tappable rows for legal and license pages. Each link callback records an
 * analytics event before it launches its destination.
 */
package com.renvevex.lime.controllers.about

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.torvator.camera.yearclass.DeviceInfo
import com.renvevex.lime.R
import com.renvevex.lime.controllers.DisclaimerActivityReadOnly
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.device.DeviceProfileFactory
import com.renvevex.lime.misc.getLongVersionCodeCompat
import com.renvevex.lime.misc.getPackageInfoCompat
import com.renvevex.lime.misc.Util
import com.renvevex.lime.models.analytics.VIPAnalytics
import com.renvevex.lime.theme.LimeTheme
import timber.log.Timber

@Composable
fun AboutScreen() {
    // The callbacks below cast this context to Activity, so the screen must be hosted directly in
    // an Activity or those casts throw ClassCastException.
    val context = LocalContext.current
    // Left unassigned here because both the try and catch branches assign it before use.
    var version: String
    try {
        // Flags 0 asks only for basic package data, which is enough for the version name and code.
        val packageInfo = context.packageManager.getPackageInfoCompat(context.packageName, 0)
        // A null versionName becomes an empty string so the format call still receives a value.
        val versionName = packageInfo.versionName ?: ""
        val versionCode = packageInfo.getLongVersionCodeCompat()
        // The name and code fill the format arguments in that order, e.g. "3.2.1" and 456.
        version = context.getString(R.string.version_name, versionName, versionCode)
    } catch (e: PackageManager.NameNotFoundException) {
        Timber.e(e)
        // Looking up the app's own package should not fail, but if it does, the screen shows a
        // fixed error string instead of a version.
        version = context.getString(R.string.version_name_error)
    }
    // With no default enterprise, the disclaimer row is hidden.
    val disclaimerEnabled =
        HLClient.currentUser.getDefaultEnterprise()?.isDisclaimerEnabled ?: false

    // Delegates to the stateless overload. The device and profile strings are re-read on every
    // recomposition of this function.
    AboutScreen(
        navigateBack = { (context as Activity).finish() },
        version = version,
        videoProfile = stringResource(
            R.string.video_profile,
            DeviceProfileFactory.getInstance().deviceProfile.maxCallProfile.name
        ),
        totalRam = stringResource(R.string.total_ram, DeviceInfo.getTotalMemoryString(context)),
        cpuMaxFrequency = stringResource(
            R.string.cpu_max_frequency,
            DeviceInfo.getCPUMaxFreqGHzString()
        ),
        numberOfCores = stringResource(
            R.string.number_of_cores, DeviceInfo.getNumberOfCPUCores().toString()
        ),
        shouldShowDisclaimer = disclaimerEnabled,
        onDisclaimerClick = {
            VIPAnalytics.getInstance().sendGAEvent(context, "Disclaimer")
            val intent = Intent(context, DisclaimerActivityReadOnly::class.java)
            context.startActivity(intent)
        },
        onTermsOfServiceClick = {
            VIPAnalytics.getInstance().sendGAEvent(context, "AboutTermsOfService")
            Util.openCustomTab(
                context as Activity,
                "https://company.example/legal/user-agreement"
            )
        },
        onPrivacyPolicyClick = {
            VIPAnalytics.getInstance().sendGAEvent(context, "AboutPrivacyPolicy")
            Util.openCustomTab(
                context as Activity,
                "https://company.example/legal/privacy"
            )
        },
        onOpenSourceLicensesClick = {
            VIPAnalytics.getInstance().sendGAEvent(context, "AboutOpensourceLicenses")
            context.startActivity(Intent(context, OssLicensesMenuActivity::class.java))
        }
    )
}

/**
 * Takes only ready-made strings and callbacks, so it can be rendered without platform or SDK
 * access. The link callbacks default to no-ops and the disclaimer is hidden by default.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AboutScreen(
    navigateBack: () -> Unit,
    version: String,
    videoProfile: String,
    totalRam: String,
    cpuMaxFrequency: String,
    numberOfCores: String,
    shouldShowDisclaimer: Boolean = false,
    onDisclaimerClick: () -> Unit = {},
    onTermsOfServiceClick: () -> Unit = {},
    onPrivacyPolicyClick: () -> Unit = {},
    onOpenSourceLicensesClick: () -> Unit = {}
) {
    // The top bar's back button only invokes navigateBack; the caller decides what leaving means.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(stringResource(R.string.about))
                },
                navigationIcon = {
                    IconButton(onClick = navigateBack) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_arrow_back),
                            contentDescription = stringResource(R.string.back)
                        )
                    }
                }
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Separates the app bar from the content with an outline-colored line.
            HorizontalDivider(
                thickness = 1.dp,
                color = MaterialTheme.colorScheme.outline
            )
            // The horizontal padding is applied before verticalScroll, so it stays fixed around
            // the scrolling area.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp)
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(48.dp))
                Image(
                    painter = painterResource(id = R.drawable.ic_logo),
                    contentDescription = "Brand Logo",
                    modifier = Modifier.size(96.dp),
                    contentScale = ContentScale.Fit
                )
                Spacer(modifier = Modifier.height(16.dp))
                // The app name is enlarged to 32sp; the remaining items use AboutItem's 16sp
                // default.
                AboutItem(stringResource(R.string.app_name), fontSize = 32.sp)
                AboutItem(version)
                AboutItem(videoProfile)
                AboutItem(totalRam)
                AboutItem(cpuMaxFrequency)
                AboutItem(numberOfCores)
                Spacer(modifier = Modifier.height(16.dp))
                // Only the disclaimer row is conditional; the other three link rows always appear.
                if (shouldShowDisclaimer) {
                    ClickableTextRow(
                        onDisclaimerClick,
                        stringResource(R.string.DISCLAIMER)
                    )
                }
                ClickableTextRow(
                    onTermsOfServiceClick,
                    stringResource(R.string.TERMS_OF_SERVICE)
                )
                ClickableTextRow(
                    onPrivacyPolicyClick,
                    stringResource(R.string.PRIVACY_POLICY)
                )
                ClickableTextRow(
                    onOpenSourceLicensesClick,
                    stringResource(R.string.OPENSOURCE_LICENSES)
                )
            }
        }
    }
}

/**
 * Renders one centered information line in the surface's content color.
 */
@Composable
fun AboutItem(text: String, fontSize: TextUnit = 16.sp) {
    Text(
        text = text,
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = fontSize
    )
}

/**
 * A full-width row makes the whole width tappable, not just the text.
 */
@Composable
fun ClickableTextRow(onClick: () -> Unit, text: String) {
    // Remembered so the same interaction source, and its ripple state, survives recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    // Read once from the theme so the copied text style below uses the primary color.
    val colorPrimary = MaterialTheme.colorScheme.primary

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(),
                onClick = onClick
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The padding sits inside the clickable row, so it enlarges the touch target around the
        // text.
        Text(
            text = text,
            modifier = Modifier.padding(16.dp),
            style = MaterialTheme.typography.bodyMedium.copy(
                color = colorPrimary
            )
        )
    }
}

/**
 * Preview that wraps the no-argument AboutScreen in LimeTheme.
 */
@Preview(showBackground = true)
@Composable
fun PreviewHLDevScreen() {
    LimeTheme(true) {
        AboutScreen()
    }
}
