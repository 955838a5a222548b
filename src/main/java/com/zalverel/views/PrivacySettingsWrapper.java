package com.zalverel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.zalverel.android.MassisPost.databinding.PrivacySettingsItemBinding;

/**
 * Settings row with a label, a description and a switch (privacy_settings_item). The label is
 * the row's android:tag and the description its android:contentDescription; tapping the row
 * toggles the switch.
 */
public class PrivacySettingsWrapper extends FrameLayout {

    private final PrivacySettingsItemBinding binding;

    public PrivacySettingsWrapper(Context context) {
        this(context, null);
    }

    public PrivacySettingsWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = PrivacySettingsItemBinding.inflate(LayoutInflater.from(context), this, true);
        Object label = getTag();
        binding.privacyLabel.setText(label instanceof CharSequence ? (CharSequence) label : null);
        binding.privacyDescription.setText(getContentDescription());
        binding.getRoot().setOnClickListener(v -> binding.privacySwitch.toggle());
    }

    public boolean isChecked() {
        return binding.privacySwitch.isChecked();
    }

    public void setChecked(boolean checked) {
        binding.privacySwitch.setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        binding.privacySwitch.setOnCheckedChangeListener(listener);
    }
}
