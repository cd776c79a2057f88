package com.dortatro;

/**
 * The countdown that MMMMenu starts; CountdownScreen sends Mental Math Master on to MMMGameScreen.
 */
public class MMMCountdownScreen extends CountdownScreen {
}
