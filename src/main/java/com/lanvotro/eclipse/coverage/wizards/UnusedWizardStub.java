package com.lanvotro.eclipse.coverage.wizards;

/**
 * Placeholder class with no members.
 */
public class UnusedWizardStub {}
