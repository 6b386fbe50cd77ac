// Stand-in for the maker's com.lanvotro.eclipse.core plug-in (not available).
package com.lanvotro.eclipse.core.util;

import com.lanvotro.common.types.MethodSignature;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

public class JdtSignatureUtils {
    /** The method's name (a constructor's is its type's) and its erased simple parameter type names. */
    public static MethodSignature createSignature(IMethod method) throws JavaModelException {
        String[] types = method.getParameterTypes().clone();
        for (int i = 0; i < types.length; i++) {
            types[i] = Signature.getSignatureSimpleName(Signature.getTypeErasure(types[i]));
        }
        return new MethodSignature(method.getElementName(), types);
    }
}
