/*
 * Compose building blocks for a recent-calls screen: one call row, an offline notice and a
 * two-button alert dialog, each with a preview. RecentCallItem lays out, left to right in one Row,
 * a direction icon, an avatar with an optional group badge, a text column, an optional call time
 * and an optional details button. Reachability dims the avatar and text through alpha, and a
 * failed incoming call turns the name to the error color. The string HLAlertDialog wraps its text
 * in a Text and passes it to the slot overload, which maps onto Material3 AlertDialog. None of
 * these hold state; all behavior comes from the caller's flags and callbacks.
 */
package com.renvevex.lime.fragments.recent

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.renvevex.lime.R

/**
 * Used when the contact is reachable, so the avatar and text draw at full opacity.
 */
private const val FULL_ALPHA = 1.0f

/**
 * Used for the avatar and text of an unreachable contact.
 */
private const val HALF_ALPHA = 0.5f

/**
 * Opacity for the group-call row background: the primary color at 20 percent, so group rows stand
 * out while staying light.
 */
private const val LOW_ALPHA = 0.2f

/**
 * The opt-in covers combinedClickable from the foundation library. All flags have defaults except
 * isOutgoing, isGroupCall and name, so a minimal row is an incoming or outgoing entry with just a
 * name.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun RecentCallItem(
    isOutgoing: Boolean,
    isGroupCall: Boolean,
    isSuccessful: Boolean = true,
    showDetailsIcon: Boolean = false,
    avatarUrl: String? = null,
    name: String,
    extendedInfo1: String? = null,
    extendedInfo2: String? = null,
    onClick: () -> Unit = {},
    onLOnLongClick: () -> Unit = {},
    onDetailsClick: () -> Unit = {},
    isReachable: Boolean = true,
    callTime: String? = null,
    isDeviceUser: Boolean = false
) {
    // The whole row is one click target that forwards both tap and long press. The 72dp minimum
    // keeps name-only rows the same height as richer ones, and the row grows past it when both
    // extra lines are shown.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                if (isGroupCall) {
                    MaterialTheme.colorScheme.primary.copy(LOW_ALPHA)
                } else {
                    MaterialTheme.colorScheme.surface
                }
            )
            .defaultMinSize(minHeight = 72.dp)
            .combinedClickable(
                onLongClick = { onLOnLongClick() },
                onClick = { onClick() }
            )
        ,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Chosen by isOutgoing alone and never dimmed, so direction stays readable for unreachable
        // contacts.
        Icon(
            painter = painterResource(id = if (isOutgoing) R.drawable.ic_outgoing_call_24px else R.drawable.ic_incoming_call_24px),
            contentDescription = "call direction icon",
            modifier = Modifier
                .padding(start = 16.dp)
                .align(Alignment.CenterVertically)
                .size(26.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )
        Box(modifier = Modifier
            .padding(start = 16.dp)
            .align(Alignment.CenterVertically)
            .size(40.dp), contentAlignment = Alignment.TopStart) {
            // The bundled device icon is used only for a device user with a null or empty URL. A
            // device user with a URL, and every other contact, goes through AsyncImage.
            if (isDeviceUser && avatarUrl.isNullOrEmpty()) {
                Icon(painter = painterResource(id = R.drawable.ic_device_avatar), contentDescription = "avatar icon", modifier = Modifier
                    .alpha(if (isReachable) FULL_ALPHA else HALF_ALPHA)
                    .size(40.dp))

            } else {
                // Shows the user avatar drawable while loading and if loading fails.
                AsyncImage(
                    model = avatarUrl,
                    contentDescription = "avatar icon",
                    modifier = Modifier
                        .size(40.dp)
                        .alpha(if (isReachable) FULL_ALPHA else HALF_ALPHA)
                        .clip(CircleShape),
                    placeholder = painterResource(R.drawable.hltheme_ic_user_avatar),
                    error = painterResource(R.drawable.hltheme_ic_user_avatar)
                )
            }

            // Box stacks children, so this 20dp white circle is drawn over the bottom-right corner
            // of the 40dp avatar.
            if (isGroupCall) {
                Box(
                    modifier = Modifier
                        .size(20.dp)
                        .align(Alignment.BottomEnd)
                        .background(Color.White, shape = CircleShape),
                    contentAlignment = Alignment.TopStart
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_icon_expert_group),
                        contentDescription = "avatar icon",
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
            }
        }
        // Only an incoming unsuccessful call gets the error color: isOutgoing=false with
        // isSuccessful=false gives error, while isOutgoing=true ignores isSuccessful and always
        // uses onSurface.
        val textColor: Color = if (isOutgoing) {
            MaterialTheme.colorScheme.onSurface
        } else {
            if (isSuccessful) {
                MaterialTheme.colorScheme.onSurface
            } else {
                MaterialTheme.colorScheme.error
            }
        }

        // weight(1f) gives this column the width left after the icon, avatar, time and details
        // button, so a long name is cut to one ellipsized line instead of pushing the time off
        // screen.
        Column(modifier = Modifier
            .weight(1.0f)
            .padding(start = 16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                text = name,
                modifier = Modifier.alpha(if (isReachable) FULL_ALPHA else HALF_ALPHA),
                color = textColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleMedium,
            )
            // Shown only when non-null; an empty string still takes a line. Unlike the name, these
            // lines keep the theme's default text color rather than textColor.
            extendedInfo1?.let {
                Text(
                    text = it,
                    modifier = Modifier.alpha(if (isReachable) FULL_ALPHA else HALF_ALPHA),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            extendedInfo2?.let {
                Text(
                    text = it,
                    modifier = Modifier.alpha(if (isReachable) FULL_ALPHA else HALF_ALPHA),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
        // With the details button present its 72dp box gives the spacing, so the end padding drops
        // to 0dp; otherwise 16dp keeps the time off the screen edge.
        callTime?.let {
            Text(
                text = it,
                modifier = Modifier
                    .padding(end = if (showDetailsIcon) 0.dp else 16.dp)
                    .align(Alignment.CenterVertically),
                style = MaterialTheme.typography.bodyMedium
            )
        }

        // A separate click target nested in the row's combinedClickable, so a tap on the info icon
        // calls onDetailsClick rather than onClick.
        if (showDetailsIcon) {
            Box(
                modifier = Modifier
                    .size(72.dp)
                    .clickable(onClick = onDetailsClick),
                contentAlignment = Alignment.TopStart
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_info_outline_black_24dp),
                    contentDescription = "avatar icon",
                    modifier = Modifier
                        .size(26.dp)
                        .align(Alignment.Center)
                )
            }
        }
    }
}

/**
 * Covers an outgoing one-to-one call with both extra lines, and an incoming group call that uses
 * the defaults (successful, reachable, no details button).
 */
@Composable
@Preview
fun RecentCallItemPreview() {
    Column {
        RecentCallItem(
            isOutgoing = true,
            isGroupCall = false,
            name = "John Doe",
            extendedInfo1 = "12:00",
            extendedInfo2 = "12:00",
            callTime = "Friday 12:00"

        )
        RecentCallItem(
            isOutgoing = false,
            isGroupCall = true,
            name = "John Doe",
            callTime = "Friday 12:00"
        )
    }
}

/**
 * Inset 64dp on each side. The column is fixed at 200dp, and the 52dp top and bottom padding is
 * applied before the background, so the colored band is 200 - 52 - 52 = 96dp tall.
 */
@Composable
fun OfflineCaption() {
    Box(
        modifier = Modifier.padding(start = 64.dp, end = 64.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(200.dp)
                .padding(top = 52.dp, bottom = 52.dp)
                .background(MaterialTheme.colorScheme.onSecondaryContainer)
        ) {
            // Title and subtitle share the same color, style and 16dp top gap, each centered
            // horizontally in the band.
            Text(
                text = stringResource(R.string.offline_title),
                modifier = Modifier
                    .padding(top = 16.dp)
                    .align(Alignment.CenterHorizontally),
                color = MaterialTheme.colorScheme.inverseOnSurface,
                style = MaterialTheme.typography.titleSmall
            )
            Text(
                text = stringResource(R.string.offline_subtitle_calls),
                modifier = Modifier
                    .padding(top = 16.dp)
                    .align(Alignment.CenterHorizontally),
                color = MaterialTheme.colorScheme.inverseOnSurface,
                style = MaterialTheme.typography.titleSmall
            )
        }
    }
}

/**
 * Renders the offline caption on a background so its inset and band height can be checked.
 */
@Composable
@Preview(showBackground = true)
fun CustomLayoutPreview() {
    OfflineCaption()
}

/**
 * The default button labels are resolved with stringResource during composition. The text is
 * wrapped in a Text and passed by position to the slot overload.
 */
@Composable
fun HLAlertDialog(
    onDismissRequest: () -> Unit,
    onConfirmation: () -> Unit,
    dialogTitle: String,
    dialogText: String,
    okButtonText: String = stringResource(R.string.ok),
    cancelButtonText: String = stringResource(R.string.cancel)
) {
    HLAlertDialog(
        onDismissRequest,
        onConfirmation,
        dialogTitle,
        { Text(text = dialogText) },
        okButtonText,
        cancelButtonText
    )
}

/**
 * Both the cancel button and any outside dismissal call onDismissRequest, so the caller cannot
 * tell them apart. Confirming only runs onConfirmation, so the caller must stop composing the
 * dialog to close it.
 */
@Composable
fun HLAlertDialog(
    onDismissRequest: () -> Unit,
    onConfirmation: () -> Unit,
    dialogTitle: String,
    dialogText: @Composable () -> Unit,
    okButtonText: String = stringResource(R.string.ok),
    cancelButtonText: String = stringResource(R.string.cancel)
    ) {
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            TextButton(
                onClick = onConfirmation
            ) {
                Text(text = okButtonText)
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismissRequest
            ) {
                Text(text = cancelButtonText)
            }
        },
        title = {
            Text(text = dialogTitle)
        },
        text = dialogText
    )
}

/**
 * Previews the slot overload with a composed body: the two string resources, read before the body
 * is built, surround a bold 16sp line.
 */
@Composable
@Preview
fun HLAlertDialogPreview() {
    val topMessage: String = stringResource(id = R.string.message_unreachable_top)
    val bottomMessage: String = stringResource(id = R.string.message_unreachable_bottom)
    HLAlertDialog(
        onDismissRequest = {},
        onConfirmation = {},
        dialogTitle = "Title",
        dialogText = {
            Column {
                Text(text = topMessage)
                Text(text = buildAnnotatedString {
                    withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                        append("This is Sparta!")
                    }
                }, fontSize = 16.sp)
                Text(text = bottomMessage)
            }
        }
    )
}
