"""Validates the properties of an Ant project against the metadata that a Python module declares.

The module holds a dict 'properties' from a property name to its declaration, for example:

    properties = {
        'req.prop':  {'required': True},
        'bool.prop': {'type': 'boolean'},
        'enum.prop': {'type': 'enum', 'values': ['parent_first', 'parent_last']},
        'file.prop': {'type': 'file'},
    }

'type' is 'string' (the default), 'boolean', 'enum' or 'file'; 'required' is False by default.
"""
import os
import sys


class MetadataValidator:

    def __init__(self):
        self.module_name = None
        self.properties = None

    def load_from_module(self, module_name):
        """Reads the declarations of the module, found on Jython's path."""
        self.module_name = module_name
        try:
            self._load()
        except ImportError:
            # not on the path: validate_ant_project looks in the build's directory
            self.properties = None

    def _load(self):
        module = __import__(self.module_name, globals(), locals(), ['properties'])
        self.properties = getattr(module, 'properties', {})

    def validate_ant_project(self, ant_project):
        """Returns None when every declared property passes, else one line per problem."""
        if self.properties is None:
            sys.path.append(ant_project.getBaseDir().getAbsolutePath())
            self._load()
        errors = []
        for name in sorted(self.properties.keys()):
            error = self.validate_property(name, self.properties[name], ant_project.getProperty(name))
            if error:
                errors.append(error)
        if errors:
            return '\n'.join(errors)
        return None

    def validate_property(self, name, declaration, value):
        kind = declaration.get('type', 'string')
        if value is None:
            if declaration.get('required', False):
                return "Property '%s' is required but not defined" % name
            return None
        if kind == 'boolean' and value.lower() not in ('true', 'false'):
            return "Property '%s' must be true or false, not '%s'" % (name, value)
        if kind == 'enum' and value not in declaration.get('values', []):
            return "Property '%s' must be one of %s, not '%s'" % (
                name, ', '.join(declaration.get('values', [])), value)
        if kind == 'file' and not os.path.exists(value):
            return "Property '%s' names the file '%s', which does not exist" % (name, value)
        return None
