/*
 * Renders the form for adding a favorite site and saves the result. AddFavoriteSectionContent
 * holds the flow: it reads the caller's title and URL MutableStates and passes them to
 * FavoriteEditorUI. FavoriteEditorUI lays out IconCard, SectionTitle and InputTextField, and each
 * edit is written back into those states. URL validity is recomputed on every recomposition and
 * shown as a red border and label. Add re-checks the input, builds a FavoriteSite and saves it in
 * a coroutine. Cancel and a successful save both clear showAddFavoriteSection and showBottomSheet,
 * then call onDismissBottomSheet.
 */
package com.jalsabex.darkbrowser.menu

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalsabex.darkbrowser.R
import com.jalsabex.darkbrowser.customs.CustomButton
import com.jalsabex.darkbrowser.favorites.FavoritesDataManager
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.ui.theme.tightTypography
import com.jalsabex.darkbrowser.utilities.Constants
import com.jalsabex.darkbrowser.utilities.isValidUrl
import com.jalsabex.darkbrowser.widgets.FavoriteSite
import java.util.UUID
import kotlinx.coroutines.launch

/**
 * Holds no state of its own. The fields show only the title and url passed in, so a caller whose
 * onTitleChange or onUrlChange does not write the new value back will see typing have no effect.
 * isUrlValid defaults to true, so callers that skip validation never see the error styling.
 */
@Composable
fun FavoriteEditorUI(
    modifier: Modifier = Modifier,
    title: String,
    onTitleChange: (String) -> Unit,
    url: String,
    onUrlChange: (String) -> Unit,
    bitmap: ImageBitmap?,
    hardcodedIconResId: Int?,
    fallbackIconResId: Int = R.drawable.icon_globe,
    isUrlValid: Boolean = true
){
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Constants.SectionSurfaceCornerRadius)),
        color = MaterialTheme.extendedColors.sectionBG1
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The title is passed along only to build the icon's content description, so screen
            // readers announce the site name once one is typed.
            IconCard(
                title, bitmap, hardcodedIconResId, fallbackIconResId
            )

            Spacer(modifier = Modifier.height(20.dp))

            SectionTitle("Title")

            Spacer(modifier = Modifier.height(8.dp))

            InputTextField(
                value = title,
                onValueChange = onTitleChange,
                placeholder = "Enter site title..."
            )

            Spacer(modifier = Modifier.height(16.dp))

            SectionTitle("URL")

            Spacer(modifier = Modifier.height(8.dp))

            // Only the URL field can show an error. The title field keeps the default isError =
            // false, so a blank title is reported by a toast on Add rather than inline.
            InputTextField(
                value = url,
                onValueChange = onUrlChange,
                placeholder = "Enter website URL...",
                isError = !isUrlValid
            )
        }
    }
}

/**
 * Shows exactly one icon, chosen in a fixed priority: the hardcoded resource first, then the
 * favicon bitmap, then the fallback resource. For example, if both hardcodedIconResId and
 * faviconBitmap are non-null, the bitmap is ignored.
 */
@Composable
fun IconCard(
    title: String,
    faviconBitmap: ImageBitmap?,
    hardcodedIconResId: Int?,
    fallbackIconResId: Int = R.drawable.icon_globe
) {
    Card(
        modifier = Modifier
            .size(56.dp)
            .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(16.dp)),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 6.dp
        )
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(16.dp)),
            contentAlignment = Alignment.Center
        ) {
            Surface(
                modifier = Modifier.clip(RoundedCornerShape(16.dp)),
                color = MaterialTheme.colorScheme.surface
            ) {
                // The order of these branches is the priority. Moving the bitmap branch above the
                // resource branch would let a fetched favicon replace a bundled icon.
                when {
                    hardcodedIconResId != null -> {
                        // The 13 dp padding on each side plus the 28 dp size gives 54 dp, which
                        // sits inside the 56 dp card.
                        Icon(
                            painter = painterResource(id = hardcodedIconResId),
                            contentDescription = if (title.isBlank()) "Icon" else title,
                            modifier = Modifier
                                .padding(13.dp)
                                .size(28.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }

                    faviconBitmap != null -> {
                        Image(
                            bitmap = faviconBitmap,
                            contentDescription = if (title.isBlank()) "Favicon" else title,
                            modifier = Modifier
                                .padding(11.dp)
                                .size(38.dp)
                                .clip(RoundedCornerShape(3.dp))
                        )
                    }

                    else -> {
                        Icon(
                            painter = painterResource(id = fallbackIconResId),
                            contentDescription = if (title.isBlank()) "Default Icon" else title,
                            modifier = Modifier
                                .padding(13.dp)
                                .size(28.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }
        }
    }
}

/**
 * A single-line field whose placeholder is drawn inside the decoration box. The optional error
 * label is emitted after the box, so it lands below the field in whatever Column the caller places
 * this in.
 */
@Composable
fun InputTextField(value: String, onValueChange: (String) -> Unit, placeholder: String, isError: Boolean = false) {
    // Without an error the border is still drawn, but in a transparent colour, so the modifier
    // chain is the same in both states.
    val borderColor = if (isError) MaterialTheme.colorScheme.error else Color.Transparent
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(horizontal = 12.dp, vertical = 15.dp)
            .border(1.dp, color = borderColor, RoundedCornerShape(16.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 14.sp,
                fontWeight = tightTypography.bodyMedium.fontWeight,
                fontFamily = tightTypography.bodyMedium.fontFamily
            ),
            singleLine = true,
            decorationBox = { innerTextField ->
                if (value.isBlank()) {
                    Text(text = placeholder, style = TextStyle(color = MaterialTheme.colorScheme.onSurfaceVariant, fontWeight = tightTypography.bodyMedium.fontWeight, fontFamily = tightTypography.bodyMedium.fontFamily))
                }
                innerTextField()
            }
        )
    }
    // Emitted as a sibling of the Box rather than inside it, so the "Invalid URL" message adds
    // height under the field instead of overlapping the input.
    if(isError){
        Text(
            "Invalid URL",
            color = MaterialTheme.colorScheme.error,
            style = tightTypography.labelSmall,
            modifier = Modifier.padding(top = 8.dp)
        )
    }
}

/**
 * Shows the editor and its action row while showAddFavoriteSection is true. The parent owns all
 * the MutableStates, so closing or reopening the section keeps whatever text the parent left in
 * them.
 */
@Composable
fun AddFavoriteSectionContent(
    showBottomSheet: MutableState<Boolean>,
    showAddFavoriteSection: MutableState<Boolean>,
    editableTitleState: MutableState<String>,
    editableUrlState: MutableState<String>,
    faviconBitmap: ImageBitmap?,
    hardcodedIconResId: Int?,
    context: Context,
    onDismissBottomSheet: () -> Unit,
    favoritesDataManager: FavoritesDataManager
) {
    // The scope is tied to this composable's place in the composition. A save launched from it is
    // cancelled if the composable leaves the composition before the save finishes.
    val scope = rememberCoroutineScope()
    // A blank URL counts as valid, so an empty field shows no red border while the user has not
    // typed yet. For example, "" gives isUrlValid = true, and the blank case is caught separately
    // by the "URL is required" check on Add.
    val isUrlValid = isValidUrl(editableUrlState.value) || editableUrlState.value.isBlank()

    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The fade wraps only the editor and buttons. The trailing Spacer at the end stays
        // composed, so 16 dp of space remains even while the section is hidden.
        AnimatedVisibility(
            visible = showAddFavoriteSection.value,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
            FavoriteEditorUI(
                    title = editableTitleState.value,
                    onTitleChange = { editableTitleState.value = it },
                    url = editableUrlState.value,
                    onUrlChange = { editableUrlState.value = it },
                    bitmap = faviconBitmap,
                    hardcodedIconResId = hardcodedIconResId,
                    fallbackIconResId = R.drawable.icon_globe,
                    isUrlValid = isUrlValid
                )
                Spacer(modifier = Modifier.height(16.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // Cancel clears both visibility flags before calling onDismissBottomSheet, so
                    // the parent sees the sheet already marked closed when its callback runs.
                    CustomButton(
                        text = "Cancel",
                        onClick = {
                            showBottomSheet.value = false
                            showAddFavoriteSection.value = false
                            onDismissBottomSheet()
                        },
                        modifier = Modifier
                            .width(IntrinsicSize.Min)
                            .padding(end = 8.dp)
                            .clip(RoundedCornerShape(Constants.ButtonCornerRadius)),
                        false,
                    )
                    Spacer(Modifier.width(8.dp))
                    // Checks run in a fixed order: title blank, then URL blank, then URL invalid.
                    // Only the first failure shows a toast, and nothing is saved. The isUrlValid
                    // value used here comes from the latest recomposition, which follows each
                    // change to editableUrlState.
                    CustomButton(
                        text = "Add",
                        onClick = {
                            val title = editableTitleState.value
                            val url = editableUrlState.value
                            // Validate title and URL
                            if (title.isBlank()) {
                                Toast.makeText(context, "Title is required", Toast.LENGTH_SHORT)
                                    .show()
                                return@CustomButton
                            }
                            if (url.isBlank()) {
                                Toast.makeText(context, "URL is required", Toast.LENGTH_SHORT)
                                    .show()
                                return@CustomButton
                            }
                            if (!isUrlValid) {
                                Toast.makeText(
                                    context,
                                    "Please enter a valid URL",
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@CustomButton
                            }
                            // Ensure URL has http:// or https:// prefix
                            val normalizedUrl =
                                if (!url.startsWith("http://") && !url.startsWith("https://") && url.isNotBlank()) {
                                    "https://$url"
                                } else {
                                    url
                                }
                            val favId = UUID.randomUUID().toString()
                            val newFav = FavoriteSite(
                                id = favId,
                                title = title,
                                iconResId = hardcodedIconResId ?: 0,
                                url = normalizedUrl
                            )
                            scope.launch {
                                favoritesDataManager.addFavoriteSite(newFav)
                                Toast.makeText(context, "Added to Favorites", Toast.LENGTH_SHORT)
                                    .show()
                                showAddFavoriteSection.value = false
                                showBottomSheet.value = false
                                onDismissBottomSheet()
                            }
                        },
                        modifier = Modifier
                            .width(IntrinsicSize.Min)
                            .clip(RoundedCornerShape(Constants.ButtonCornerRadius)),
                        true,
                    )
                }
            }
        }
        Spacer(Modifier.height(16.dp))
    }
}

/**
 * Centres the label between two dividers. Each divider has weight 1f, so they split the width left
 * over after the text equally and the label stays in the middle whatever its length.
 */
@Composable
fun SectionTitle(title: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        HorizontalDivider(
            modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
            thickness = 2.dp, color = MaterialTheme.extendedColors.disabled.copy(0.1f)
        )
        Text(
            text = title,
            modifier = Modifier.padding(horizontal = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 14.sp,
            style = tightTypography.bodyMedium
        )
        HorizontalDivider(
            modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
            thickness = 2.dp, color = MaterialTheme.extendedColors.disabled.copy(0.1f)
        )
    }
}
