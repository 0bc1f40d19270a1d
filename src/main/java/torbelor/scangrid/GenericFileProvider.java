/*
 * Extends FileProvider without adding any behaviour; everything is inherited.
 */
package torbelor.scangrid;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
