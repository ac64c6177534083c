/*
 * Builds the sign-in screen in Compose. LoginScreen draws a header with a typing tagline, then
 * uses AnimatedContent to swap between four steps chosen by vm.step, and shows vm.toast over the
 * top. Each step (provider buttons, email entry, six-digit code, name) reads its values from
 * the shared EmailLoginViewModel and sends every edit and tap back through its methods, so the
 * view model owns all state and these functions only render it. The email, code and name steps
 * each request focus 250 ms after they first compose, and the code step also opens the keyboard.
 * GlassButton and Back are shared tappable pieces that the steps reuse.
 */
package app.glass

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.R
import kotlinx.coroutines.delay

@Composable
fun Back(vm: EmailLoginViewModel) {
    val style = glassStyle()
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 40 dp circular panel that takes the whole tap. Navigation is left to vm.goBack, so
        // this button works the same in both the email step and the code step that include it.
        Box(
            modifier = Modifier.size(40.dp).glassPanel(CircleShape, 10.dp, 0.dp).glassTapPulse({
                vm.goBack()
            }),
            contentAlignment = Alignment.Center,
        ) {
            GlassGlyph(IconFactory.arrowBack(style.textColor), 20.dp)
        }
    }
}

/**
 * Renders the code entry as six digit boxes over one hidden text field. Typing, pasting and the
 * keyboard all go through that field, and the boxes only mirror vm.code and vm.status.
 */
@Composable
fun CodeStep(vm: EmailLoginViewModel) {
    val style = glassStyle()
    val focusRequester = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current
    val shake = remember { Animatable(0f) }
    // Only CORRECT grows the row to 104 percent. scaleAnim eases toward that target over 220 ms,
    // and the graphicsLayer below applies it.
    val scale = if (vm.status == SubmitStatus.CORRECT) 1.04f else 1.0f
    val scaleAnim by animateFloatAsState(
        targetValue = scale, animationSpec = tween(220),
        label = "otpScale",
    )

    // Runs once, when the step first enters composition. Any exception from requesting focus or
    // showing the keyboard is ignored, so the step still renders.
    LaunchedEffect(Unit) {
        delay(250)
        try {
            focusRequester.requestFocus()
            keyboard?.show()
        } catch (e: Exception) {}
    }

    // Keyed on status, so each change cancels the previous run. A WRONG status plays six 45 ms
    // moves (-10, 10, -7, 7, -3, 0), about 270 ms in all. Any other status snaps the offset to 0,
    // so a shake that was cut off partway never leaves the row off-centre.
    LaunchedEffect(vm.status) {
        if (vm.status == SubmitStatus.WRONG) {
            for (off in listOf(-10f, 10f, -7f, 7f, -3f, 0f)) shake.animateTo(off, animationSpec = tween(45))
        } else shake.snapTo(0f)
    }
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Back(vm)
        GlassLabel("Check your email", 20, FontWeight.Medium)
        // maxLines = 1 keeps a long address on one line, so it cannot push the digit boxes down.
        GlassLabel("Code sent to " + vm.sentEmail, 13, FontWeight.Normal, style.linkColor, Modifier.padding(top = 4.dp, bottom = 18.dp), maxLines = 1)
        // BasicTextField receives raw input, and onValueChange keeps only digits and the first six
        // of them. Pasting "12a-345678" therefore stores "123456" in vm.code.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // The field itself stays invisible; its decoration draws one box per digit instead.
            BasicTextField(
                value = vm.code,
                onValueChange = { raw -> vm.onCodeChange(raw.filter { it.isDigit() }.take(6)) },
                modifier = Modifier.focusRequester(focusRequester),
                textStyle = TextStyle(color = Color.Transparent),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                singleLine = true,
                cursorBrush = SolidColor(Color.Transparent),
                decorationBox = {
                    Row(
                        modifier = Modifier.graphicsLayer {
                            // graphicsLayer translation is in pixels, so the offset is multiplied
                            // by density to act as dp. The shake and scale are applied in the
                            // layer block, which changes how the row is drawn without changing its
                            // layout.
                            translationX = shake.value * density
                            scaleX = scaleAnim
                            scaleY = scaleAnim
                        }.glassTapPulse({
                            try { focusRequester.requestFocus() } catch (e: Exception) {}
                            keyboard?.show()
                        }),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Draws exactly six boxes whatever the code length. getOrNull leaves a box
                        // empty when its index is past the typed digits.
                        for (i in 0..5) {
                            val ch = vm.code.getOrNull(i)?.toString() ?: ""
                            // WRONG and CORRECT colour every box. Otherwise only the box at index
                            // code.length gets the accent border, marking the next digit. With
                            // "123" that is box 3, and with six digits no index matches, so no box
                            // is marked.
                            val borderTarget = when (vm.status) {
                                SubmitStatus.WRONG -> style.error
                                SubmitStatus.CORRECT -> style.success
                                else -> if (i == vm.code.length) style.accent else Color.Transparent
                            }
                            // A box with a coloured border also gets a 22 percent tint of that
                            // colour. Other boxes use the plain surface colour.
                            val otpTint = if (borderTarget != Color.Transparent) borderTarget.copy(alpha = 0.22f) else style.surface
                            // Each box has its own pair of colour animations, labelled with its
                            // index, so all six fade over 220 ms on their own.
                            val borderColor by animateColorAsState(borderTarget, animationSpec = tween(220), label = "otpEdge$i")
                            val tintColor by animateColorAsState(otpTint, animationSpec = tween(220), label = "otpTint$i")
                            Box(
                                modifier = Modifier.size(46.dp, 58.dp)
                                    .glassPanel(RoundedCornerShape(GlassRadius.cell), 10.dp, 0.dp, tintColor)
                                    .border(1.5.dp, borderColor, RoundedCornerShape(GlassRadius.cell)),
                                contentAlignment = Alignment.Center,
                            ) {
                                GlassLabel(ch, 24, FontWeight.Medium, center = true)
                            }
                        }
                    }
                },
            )
        }
        Spacer(Modifier.height(18.dp))
        // countdownValue is read as whole seconds. For example, 125 gives 2 minutes and 5 seconds,
        // shown as "Resend in 2:05" because %02d pads the seconds to two digits.
        val resendText = if (vm.countdownValue > 0) {
            val min = vm.countdownValue / 60; val sec = vm.countdownValue % 60
            "Resend in $min:${String.format("%02d", sec)}"
        } else "Resend code"
        // The link colour marks the countdown and the accent colour marks the resend action.
        // countdownValue == 0 goes into the same glassTapPulse slot that GlassButton fills with
        // !loading.
        GlassLabel(
            resendText, 14, FontWeight.SemiBold,
            if (vm.countdownValue > 0) style.linkColor else style.accent,
            Modifier.glassTapPulse({
                vm.resendCode()
            }, vm.countdownValue == 0).padding(10.dp),
        )
    }
}

/**
 * A full-width button 54 dp tall. primary picks a solid accent fill with white text; otherwise it
 * has a bordered glass fill in the text colour. While loading, the label reads "Please wait…" and
 * !loading is passed as the tap flag.
 */
@Composable
fun GlassButton(label: String, icon: Any?, loading: Boolean, onClick: () -> Unit, primary: Boolean = false) {
    val style = glassStyle()
    val base = Modifier.fillMaxWidth().height(54.dp)
    // The shape is clipped before the background is drawn, so the fill follows the rounded corners
    // instead of a rectangle.
    val clipped = base.clip(RoundedCornerShape(GlassRadius.field))
    val filled = if (primary) {
        clipped.background(style.accent)
    } else {
        clipped.border(1.5.dp, style.border, RoundedCornerShape(GlassRadius.field)).background(glassFill())
    }
    val clickable = filled.glassTapPulse(onClick, !loading)
    Row(modifier = clickable, horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        // The icon and its 10 dp gap appear only when an icon is given. Steps pass null for
        // text-only actions.
        if (icon != null) {
            GlassGlyph(icon, 21.dp)
            Spacer(Modifier.size(10.dp))
        }
        GlassLabel(if (loading) "Please wait…" else label, 16, FontWeight.SemiBold, if (primary) Color.White else style.textColor)
    }
}

/**
 * Hosts the whole flow. It owns only the tagline text and the cursor blink; everything else comes
 * from vm.
 */
@Composable
fun LoginScreen(vm: EmailLoginViewModel) {
    val style = glassStyle()
    val inputText = remember { mutableStateOf("") }
    // Types a random tagline letter by letter, holds it, erases it and moves on to a different one.
    LaunchedEffect(Unit) {
        var text = EmailLoginViewModel.ADJECTIVES.random()
        while (true) {
            for (i in text.indices) { inputText.value = text.substring(0, i + 1); delay(65) }
            delay(1500)
            for (i in text.length - 1 downTo 0) { inputText.value = text.substring(0, i); delay(38) }
            delay(220)
            val previous = text
            do {
                text = EmailLoginViewModel.ADJECTIVES.random()
            } while (text == previous)
        }
    }
    // Blinks the cursor bar by moving alpha between 1.0 and 0.08, 480 ms each way, reversing each
    // time.
    val cursorAlpha by rememberInfiniteTransition(label = "cursor").animateFloat(
        initialValue = 1.0f,
        targetValue = 0.08f,
        animationSpec = infiniteRepeatable(tween(480), RepeatMode.Reverse),
        label = "ca",
    )
    // The insets and imePadding shrink the box so it clears the system bars and the keyboard.
    // maxHeight then measures the space left.
    BoxWithConstraints(
        modifier = Modifier.fillMaxSize()
            .windowInsetsPadding(WindowInsets.statusBars)
            .windowInsetsPadding(WindowInsets.navigationBars)
            .imePadding(),
    ) {
        // With at least the full height and SpaceBetween, the terms line sits at the bottom when
        // the content is short. When the keyboard takes space, the column scrolls instead of
        // squeezing.
        Column(
            modifier = Modifier.fillMaxWidth().heightIn(min = maxHeight).verticalScroll(rememberScrollState()).padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(top = 48.dp, bottom = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(painterResource(R.drawable.logo), null, Modifier.size(104.dp))
                Spacer(Modifier.height(14.dp))
                GlassLabel("Orbit Shield", 30, FontWeight.Medium)
                Spacer(Modifier.height(4.dp))
                Row(
                    modifier = Modifier.height(28.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The text and its 2 dp gap are left out while the tagline is empty, so the
                    // cursor stays centred on its own.
                    if (inputText.value.length > 0) {
                        GlassLabel(inputText.value, 20, FontWeight.SemiBold, style.accent)
                        Spacer(Modifier.width(2.dp))
                    }
                    Box(
                        Modifier.width(2.dp).height(20.dp)
                            .graphicsLayer { alpha = cursorAlpha }
                            .background(style.accent, RoundedCornerShape(1.dp)),
                    )
                }
            }
            // A step with a higher or equal ordinal counts as forward. It slides in from a sixth
            // of the width on the right and pushes the old step left; going back mirrors this. At
            // 360 px wide, that is a 60 px slide.
            AnimatedContent(
                targetState = vm.step,
                transitionSpec = {
                    val forward = targetState.ordinal >= initialState.ordinal
                    (fadeIn(tween(220)) + slideInHorizontally(tween(260)) { w -> if (forward) w / 6 else -w / 6 }) togetherWith
                        (fadeOut(tween(140)) + slideOutHorizontally(tween(200)) { w -> if (forward) -w / 6 else w / 6 })
                },
                label = "step",
            ) { step ->
                Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    when (step) {
                        AuthMethod.METHODS -> Methods(vm)
                        AuthMethod.EMAIL -> EmailStep(vm)
                        AuthMethod.CODE -> CodeStep(vm)
                        AuthMethod.NAME -> NameStep(vm)
                    }
                }
            }
            GlassLabel(
                "By continuing you agree to the Terms and Privacy Policy", 11, FontWeight.Normal, style.linkColor,
                Modifier.padding(top = 18.dp, bottom = 14.dp), lineHeight = 0.sp,
            )
        }
        // Drawn after the column inside the same box, so the error pill sits on top of the content
        // at the top centre. It is shown only while toast is not null.
        vm.toast?.let { message ->
            Box(
                modifier = Modifier.align(Alignment.TopCenter).padding(top = 12.dp)
                    .glassPanel(CircleShape)
                    .padding(horizontal = 18.dp, vertical = 10.dp),
            ) {
                GlassLabel(message, 13, FontWeight.SemiBold)
            }
        }
    }
}

/**
 * Each provider button shows its loading state only while vm.loadingProvider equals that button's
 * key. Only the pressed provider reads "Please wait…" and is disabled. The email button never
 * loads; it only moves to the email step.
 */
@Composable
fun Methods(vm: EmailLoginViewModel) {
    val style = glassStyle()
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        GlassButton(label = "Continue with Google", icon = Icons.google(), loading = vm.loadingProvider == "google", onClick = { vm.loginWithProvider("google") })
        GlassButton(label = "Continue with Telegram", icon = Icons.telegram(), loading = vm.loadingProvider == "telegram", onClick = { vm.loginWithProvider("telegram") })
        GlassButton(label = "Continue with X", icon = Icons.x(style.textColor), loading = vm.loadingProvider == "x", onClick = { vm.loginWithProvider("x") })
        GlassButton(label = "Continue with Email", icon = IconFactory.mail(style.textColor), loading = false, onClick = { vm.selectEmailMethod() })
    }
}

/**
 * A single email field with a placeholder, an inline error and a send button. The keyboard's Go
 * action and the button both call submitEmail, so both paths behave the same.
 */
@Composable
fun EmailStep(vm: EmailLoginViewModel) {
    val style = glassStyle()
    val focusRequester = remember { FocusRequester() }

    LaunchedEffect(Unit) {
        delay(250)
        try { focusRequester.requestFocus() } catch (e: Exception) {}
    }
    Column(modifier = Modifier.fillMaxWidth()) {
        Back(vm)
        GlassLabel("Enter your email", 20, FontWeight.Medium)
        GlassLabel("We will send you a 6-digit code", 13, FontWeight.Normal, style.linkColor, Modifier.padding(top = 4.dp, bottom = 16.dp))
        Box(
            modifier = Modifier.fillMaxWidth().height(54.dp)
                .glassPanel(RoundedCornerShape(GlassRadius.field), 12.dp, 0.dp)
                .padding(horizontal = 20.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // Every keystroke is passed to onEmailChange unchanged. Any trimming or checking
            // happens in the view model.
            BasicTextField(
                value = vm.email,
                onValueChange = { vm.onEmailChange(it) },
                modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
                textStyle = TextStyle(color = style.textColor, fontSize = 16.sp, fontWeight = FontWeight.Normal, fontFamily = GlassFontFamily),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Go),
                keyboardActions = KeyboardActions(onGo = { vm.submitEmail() }),
                singleLine = true,
                cursorBrush = SolidColor(style.accent),
                decorationBox = { inner ->
                    if (vm.email.length == 0) {
                        GlassLabel("name@example.com", 16, FontWeight.Normal, style.linkColor)
                    }
                    inner()
                },
            )
        }
        // Shown only while vm.error is not null, between the field and the button.
        vm.error?.let { GlassLabel(it, 12, FontWeight.SemiBold, style.error, Modifier.padding(start = 8.dp, top = 8.dp)) }
        Spacer(Modifier.height(16.dp))
        // loading follows vm.isSending, so the button stays disabled while a send is in progress.
        GlassButton(label = "Send code", icon = null, loading = vm.isSending, onClick = { vm.submitEmail() }, primary = true)
    }
}

/**
 * Asks for an optional display name. Continue and the keyboard's Done action both call submitName,
 * and Skip calls skipName instead.
 */
@Composable
fun NameStep(vm: EmailLoginViewModel) {
    val style = glassStyle()
    val focusRequester = remember { FocusRequester() }
    LaunchedEffect(Unit) {
        delay(250)
        try { focusRequester.requestFocus() } catch (e: Exception) {}
    }
    Column(modifier = Modifier.fillMaxWidth()) {
        GlassLabel("What should we call you?", 20, FontWeight.Medium)
        GlassLabel("Your name shows on your profile", 13, FontWeight.Normal, style.linkColor, Modifier.padding(top = 4.dp, bottom = 16.dp))
        // While nameInvalid is set, the field panel is tinted with the error colour at 25 percent
        // alpha in place of the surface colour.
        Box(
            modifier = Modifier.fillMaxWidth().height(54.dp)
                .glassPanel(
                    RoundedCornerShape(GlassRadius.field), 12.dp, 0.dp,
                    if (vm.nameInvalid) style.error.copy(alpha = 0.25f) else style.surface,
                )
                .padding(horizontal = 20.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // Input is cut to 32 characters before it reaches onNameChange, so the stored name
            // never goes past that length.
            BasicTextField(
                value = vm.name,
                onValueChange = { vm.onNameChange(it.take(32)) },
                modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
                textStyle = TextStyle(color = style.textColor, fontSize = 16.sp, fontWeight = FontWeight.Normal, fontFamily = GlassFontFamily),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { vm.submitName() }),
                singleLine = true,
                cursorBrush = SolidColor(style.accent),
                decorationBox = { inner ->
                    if (vm.name.length == 0) {
                        GlassLabel("Your name", 16, FontWeight.Normal, style.linkColor)
                    }
                    inner()
                },
            )
        }
        Spacer(Modifier.height(16.dp))
        GlassButton(label = "Continue", icon = null, loading = false, onClick = {
            vm.submitName()
        }, primary = true)
        // Skip is centred in the column and given 14 dp of padding inside the tap area, which
        // makes the touch target larger than the text.
        GlassLabel(
            "Skip", 14, FontWeight.SemiBold, style.linkColor,
            Modifier.align(Alignment.CenterHorizontally).glassTapPulse({ vm.skipName() }).padding(14.dp),
        )
    }
}
