/*
 * Stand-in for com.google.ase.widget.NumberPicker (the number picker widget of the Android
 * Scripting Environment, not served by any registry): a small working picker built from plain
 * views, with the members the app calls.
 */
package com.google.ase.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A "-" button, a numeric field showing the value and a "+" button. The buttons step the value by
 * one within the range set with setRange (inclusive); a typed value is kept within the range when
 * the field loses focus.
 */
public class NumberPicker extends LinearLayout
{
	private final Button decrementButton;
	private final Button incrementButton;
	private final EditText text;
	private int start = 0;
	private int end = Integer.MAX_VALUE;
	private int current = 0;

	public NumberPicker(Context context)
	{
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		decrementButton = new Button(context);
		decrementButton.setText("-");
		decrementButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				changeCurrent(current - 1);
			}
		});

		text = new EditText(context);
		text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		text.setGravity(Gravity.CENTER);
		text.setSingleLine(true);
		text.setMinEms(3);
		text.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
					changeCurrent(typedValue());
			}
		});
		text.addTextChangedListener(new TextWatcher()
		{
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			public void afterTextChanged(Editable s)
			{
				int value = typedValue();
				if (value >= NumberPicker.this.start && value <= end)
					current = value;
			}
		});

		incrementButton = new Button(context);
		incrementButton.setText("+");
		incrementButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				changeCurrent(current + 1);
			}
		});

		addView(decrementButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(incrementButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		updateView();
	}

	/** Sets the range; the value moves into it (to start when it was outside). */
	public void setRange(int start, int end)
	{
		this.start = start;
		this.end = end;
		if (current < start || current > end)
			current = start;
		updateView();
	}

	public int getCurrent()
	{
		return current;
	}

	/** Shows value, kept within the range. */
	public void setCurrent(int value)
	{
		changeCurrent(value);
	}

	private void changeCurrent(int value)
	{
		if (value > end)
			value = end;
		if (value < start)
			value = start;
		current = value;
		updateView();
	}

	/** The number in the field, or the current value when the field holds no number. */
	private int typedValue()
	{
		try
		{
			return Integer.parseInt(text.getText().toString().trim());
		}
		catch (NumberFormatException e)
		{
			return current;
		}
	}

	private void updateView()
	{
		String value = Integer.toString(current);
		if (!value.equals(text.getText().toString()))
			text.setText(value);
		decrementButton.setEnabled(current > start);
		incrementButton.setEnabled(current < end);
	}
}
